/*
 * Binds ImageInfo wallpapers to grid cells inflated from item_gallery, and reuses each cell's
 * views through a ViewHolder kept in the view tag. Images load through ImageLoaderHelper. The mode
 * set with setMode decides how an item's selected flag is shown: as a selected frame in delete
 * mode, or as a visible indicator icon otherwise. onDestroy recycles the bitmaps held in mBitmaps,
 * so it belongs at the end of the adapter's life.
 */
package com.tallerex.lockscreen.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class GalleryAdapter extends ArrayAdapter<ImageInfo> {
    LayoutInflater mInflater;
    PackageManager pm;
    ImageLoaderHelper mImageLoader;

    DisplayImageOptions mOptions;
    /**
     * Int-keyed bitmaps that onDestroy recycles one by one; none of them may be drawn after that
     * call.
     */
    SparseArray<Bitmap> mBitmaps = new SparseArray<Bitmap>();

    /**
     * When true, getView shows selection through the frame's selected state instead of the
     * indicator.
     */
    boolean mDeleteWallMode = false;

    public GalleryAdapter(Context context, int resource, List<ImageInfo> objects) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
       pm = context.getPackageManager();
       mImageLoader = new ImageLoaderHelper(context);
    }

    public void setMode(boolean mode){
        mDeleteWallMode = mode;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled cell already carries its ViewHolder in the tag, so findViewById runs only for
        // newly inflated cells.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gallery, parent, false);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.indicator = (ImageView) convertView.findViewById(R.id.indicator);
            viewHolder.frame = (FrameLayout) convertView.findViewById(R.id.framelayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ImageInfo info = getItem(position);
        mImageLoader.displayImage(info, viewHolder.img);
        // Each branch sets both the frame state and the indicator visibility, because a recycled
        // cell may still show the previous item's state.
        if(mDeleteWallMode){
            viewHolder.indicator.setVisibility(View.GONE);
            viewHolder.frame.setSelected(info.isSelected());
        }else{
            viewHolder.frame.setSelected(false);
            viewHolder.indicator.setVisibility(info.isSelected() ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    public void onDestroy() {
        Bitmap bm;
        for (int i = 0, l = mBitmaps.size(); i < l; i++) {
            bm = mBitmaps.valueAt(i);
            bm.recycle();
        }
    }

    class ViewHolder {
        ImageView img, indicator;
        FrameLayout frame;

    }

}
