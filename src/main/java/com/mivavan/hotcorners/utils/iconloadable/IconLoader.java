/*
 * Loads one icon off the UI thread into one view. load tags the view with the source, then runs a
 * background task that waits until no other task has that source locked, holds the lock while
 * calling getIcon, and releases it in finally. On success a null drawable marks the source
 * unavailable; otherwise the drawable is cached and shown if the view still carries that tag.
 */
package com.mivavan.hotcorners.utils.iconloadable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tallerex.lockscreen.utils.BaseTask;
import com.tallerex.lockscreen.utils.TaskCallBack;

import java.lang.ref.SoftReference;

public class IconLoader {

	/**
	 * Soft reference, so a pending load does not keep the view alive; get can return null by the
	 * time the result arrives.
	 */
	private SoftReference<ImageView> mImageView;
	private Cacheable<IconLoadable, Drawable> mCache;
	public IconLoader(ImageView img, Cacheable<IconLoadable, Drawable> cache) {
		mImageView = new SoftReference<ImageView>(img);
		mCache = cache;
	}
	
	
	
	public void load(final Context context, final IconLoadable loadable) {
		mImageView.get().setTag(loadable);
		TaskCallBack.SimpleTaskCallback<Drawable> callback = new TaskCallBack.SimpleTaskCallback<Drawable>() {
			@Override
			public void onSuccess(Drawable result) {
				if (result == null) {
					mCache.setUnavailable(loadable);
				} else {
					mCache.put(loadable, result);
					ImageView img = mImageView.get();
					// Identity check on the tag: a row that was retagged for another source while
					// this load ran keeps its newer icon.
					if (img != null && img.getTag() == loadable) {
						img.setImageDrawable(result);
					}
				}
			}
			
			@Override
			public void onFail(Throwable e) {
				e.printStackTrace();
			}
		};
		
		new IconLoaderTask(context).setCallback(callback).execute(loadable);
	}
	
	private class IconLoaderTask extends BaseTask.SimpleTask<IconLoadable, Drawable> {

		protected IconLoaderTask(Context c) {
			super(c);
		}

		@Override
		protected Drawable doInBackground(IconLoadable... params) {
			IconLoadable icon = params[0];
			// wait while another task is loading the same icon
			while (mCache.isLocked(icon));
			try {
				mCache.lock(icon);
				return params[0].getIcon(getContext());
			} catch (Exception e) {
				fail(e);
				return null;
			} finally {
				mCache.unlock(icon);
			}
		}
	}
}
