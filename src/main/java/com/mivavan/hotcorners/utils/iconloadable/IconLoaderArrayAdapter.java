/*
 * Array adapter whose rows show icons loaded lazily through a shared cache. Loading is allowed
 * only while the list is idle: scrolling stops new loads, and when scrolling ends every visible
 * row that carries a view holder gets its icon loaded. A row shows the cached drawable if present,
 * otherwise the default icon, and starts a load only when the source is not marked unavailable and
 * loading is allowed.
 */
package com.mivavan.hotcorners.utils.iconloadable;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.tallerex.lockscreen.R;

import java.util.List;

public class IconLoaderArrayAdapter<T extends IconLoadable> extends ArrayAdapter<T> implements AbsListView.OnScrollListener {

	//cache all loaded data
	protected IconCachable mCache = new IconCachable(32);
	/**
	 * Starts true so rows bound before any scroll event still load; onScrollStateChanged updates
	 * it.
	 */
	private boolean mShouldLoadIcon = true;
	
	public IconLoaderArrayAdapter(Context context, int resource) {
		super(context, resource);
	}

	public IconLoaderArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
	}

	public IconLoaderArrayAdapter(Context context, List<T> objects) {
		super(context, 0, objects);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mShouldLoadIcon = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		if (mShouldLoadIcon) {
			int first = view.getFirstVisiblePosition();
			int last = view.getLastVisiblePosition();
			// Example: first 4 and last 9 give 6 children; child i maps to item i + first.
			int count = last - first + 1;
			for (int i = 0; i < count; ++i) {
				View child = view.getChildAt(i);
				IconLoaderViewHolder holder = (IconLoaderViewHolder) child.getTag();
				if (holder != null) {
					ImageView icon = holder.icon;
					loadIcon(icon, getItem(i + first));
				}
			}
		}
	}
	
	protected int getDeaultIconResId() {
		return R.drawable.ic_file_download;
	}

	protected static class IconLoaderViewHolder {
		public ImageView icon;
	}

	

	/**
	 * Load icon for row
	 * @param img
	 * @param loadable
	 */
	protected void loadIcon(ImageView img, IconLoadable loadable) {
		if (mCache.get(loadable) != null) {
			img.setImageDrawable(mCache.get(loadable)); 
		} else if (mCache.isUnavailable(loadable)) {
			img.setImageResource(getDeaultIconResId());
		} else {
			img.setImageResource(getDeaultIconResId());
			if (shouldLoadIcon()) {
				new IconLoader(img, mCache).load(getContext(), loadable);
			}
		}
	}
	
	
	protected final boolean shouldLoadIcon() {
		return mShouldLoadIcon;
	}
	
}
