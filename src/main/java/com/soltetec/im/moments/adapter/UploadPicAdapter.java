/*
 * Shows the images chosen for a new post as square, center-cropped cells one fifth of the given
 * width wide, drawing entries of type 1 as the add-picture cell. The list is kept by reference, so
 * the caller adds or removes images and then notifies the adapter.
 */
package com.soltetec.im.moments.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.soltetec.im.R;

import java.util.ArrayList;

/**
 * 发布动态时选中的图片，四列；type 为 1 的一项是"添加图片"格
 */
public class UploadPicAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ImageItem> list;
    private final int size;

    public UploadPicAdapter(Context context, ArrayList<ImageItem> list, int width) {
        this.context = context;
        this.list = list;
        // Width 1080 gives 216px cells; integer division drops any remainder.
        this.size = width / 5;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView != null ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageItem item = list.get(position);
        if (item.type == 1) {
            view.setImageResource(R.drawable.add_pic);
        } else {
            // Clearing the drawable first stops a recycled cell from showing the previous image or
            // the add icon while Glide loads.
            view.setImageDrawable(null);
            Glide.with(context).load(item.path).into(view);
        }
        return view;
    }
}
