/*
 * Binds wallpaper ImageInfo items to grid cells and reuses inflated views through a ViewHolder
 * kept in each view's tag. getView inflates the layout from getResource and hands image loading to
 * displayImage. It then sets the frame's selected state and the selected label from the item's
 * flags, according to the mode last passed to setMode. Subclasses swap the cell layout and the
 * image source by overriding getResource and displayImage.
 */
package com.tallerex.lockscreen.ui.gallery;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.ImageInfo;
import com.tallerex.lockscreen.utils.ImageLoaderHelper;
import com.tallerex.lockscreen.utils.MiscUtils;

import java.util.List;

public class GalleryAdapter extends ArrayAdapter<ImageInfo> {
    LayoutInflater mInflater;
    PackageManager pm;
    /*
        * mDeleteWallMode is true while the user selects wallpapers to delete
        * */
    boolean mDeleteWallMode = false;
    ImageLoaderHelper mImageLoader;


    public GalleryAdapter(Context context, int resource, List<ImageInfo> objects) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);
        pm = context.getPackageManager();
        mImageLoader = new ImageLoaderHelper(context);
    }

    /**
     * The new mode shows only when cells are next bound through getView, so callers pair it with
     * notifyDataSetChanged to see it at once.
     */
    public void setMode(boolean mode) {
        this.mDeleteWallMode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ImageInfo info;
        // A null convertView means there is no recycled cell, so one is inflated and its child
        // views are cached in the tag. Otherwise the cached holder is reused without another
        // findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(getResource(), parent, false);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.frame = (FrameLayout) convertView.findViewById(R.id.framelayout);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.text_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        info = getItem(position);
        MiscUtils.logResult("image path 3 " + info.getImagePath());

        displayImage(info, viewHolder.img);

        // In delete mode the frame's selection follows the item's remove mark. Outside it, every
        // item that is bound has its remove mark cleared, so leaving delete mode and rebinding
        // drops any pending marks. The label is shown only on the item flagged selected.
        if (mDeleteWallMode) {
            viewHolder.frame.setSelected(info.isSelectedRemove());
        } else {
            viewHolder.frame.setSelected(false);
            info.toggleSelectedRemove(false);
            viewHolder.tv.setVisibility(info.isSelected() ? View.VISIBLE : View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Cell layout for each item; GalleryOnlineAdapter returns its own.
     */
    public int getResource() {
        return R.layout.item_gallery;
    }

    /**
     * Loads the picture from the ImageInfo itself through ImageLoaderHelper; GalleryOnlineAdapter
     * loads a thumbnail URL instead.
     */
    public void displayImage(ImageInfo info, ImageView img) {
        mImageLoader.displayImage(info, img);
        MiscUtils.logResult("image path 2 " + info.getImagePath());

    }

    /**
     * Child views of one cell, stored as that cell's tag so recycled cells skip the lookups.
     */
    class ViewHolder {
        ImageView img;
        ImageView indicator;
        FrameLayout frame;
        TextView tv;

    }


}
