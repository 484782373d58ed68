/*
 * Binds GifInfo items to grid cells that play animated GIFs and caches each cell's views in a
 * ViewHolder stored in its tag. Each bind sets the selected label from the item's flag and decodes
 * a GifDrawable from the item's file path into a GifImageView.
 */
package com.tallerex.lockscreen.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallerex.lockscreen.R;
import com.tallerex.lockscreen.model.GifInfo;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LiveBackgroundAdapter extends ArrayAdapter<GifInfo> {
    LayoutInflater mInflater;

    public LiveBackgroundAdapter(Context context, int resource, List<GifInfo> objects) {
        super(context, resource, objects);
        mInflater = LayoutInflater.from(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a new cell is inflated and its views cached; otherwise the
        // holder from the recycled cell's tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(getResource(), parent, false);
            viewHolder.gifImageView = (GifImageView) convertView.findViewById(R.id.imgLiveBg);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.textSelected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        GifInfo info = getItem(position);
        // GONE rather than INVISIBLE, so a hidden label takes no space in the cell.
        viewHolder.tv.setVisibility(info.isSelected() ? View.VISIBLE : View.GONE);
        try {
            // A new GifDrawable is decoded from the file on every bind. On IOException the cell
            // shows no image rather than a recycled one.
            GifDrawable gif = new GifDrawable(info.getImgPath());
            viewHolder.gifImageView.setImageDrawable(gif);

        } catch (IOException e) {
            e.printStackTrace();
            viewHolder.gifImageView.setImageDrawable(null);
        }


        return convertView;
    }

    /**
     * Cell layout inflated for each GIF item.
     */
    public int getResource() {
        return R.layout.item_gallery_gif;
    }

    /**
     * Child views of one GIF cell, kept as that cell's tag.
     */
    class ViewHolder {
        GifImageView gifImageView;
        TextView tv;

    }
}
