/*
 * Variant of GalleryAdapter for server images: it uses its own cell layout and loads each item's
 * thumbnail URL. Its getView leaves out the parent's delete-mode and selected-label handling. It
 * reuses the parent's inflater, image loader and ViewHolder.
 */
package com.tallerex.lockscreen.ui.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.ImageInfo;

import java.util.List;

public class GalleryOnlineAdapter extends GalleryAdapter {
    public GalleryOnlineAdapter(Context context, int resource, List<ImageInfo> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        ImageInfo info;
        // Only img and frame are looked up, since nothing else is touched here; the holder's tv
        // stays null.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(getResource(), parent, false);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.frame = (FrameLayout) convertView.findViewById(R.id.framelayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        info = getItem(position);

        displayImage(info, viewHolder.img);
        return convertView;
    }

    /**
     * Loads the item's thumbnail URL instead of the local image the parent loads.
     */
    @Override
    public void displayImage(ImageInfo info, ImageView img) {
        mImageLoader.displayImagefromUrl(info.getmImgUrlThumb(), img);
    }

    @Override
    public int getResource() {
        return R.layout.item_gallery_online;
    }
}
