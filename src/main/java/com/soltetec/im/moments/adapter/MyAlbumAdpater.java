/*
 * Adapts a list of MomentsItem for a ListView, each row showing an avatar, nickname, optional
 * text, time and a grid of thumbnails. When toUserId is the current account, an extra row at
 * position 0 offers a new post and sends MSG_POST through the handler when tapped; every later
 * position is shifted back by one into the list. The list is kept by reference, so the owner fills
 * it and calls notifyDataSetChanged.
 */
package com.soltetec.im.moments.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.ui.imageview.WxHeadImageView;
import com.soltetec.im.DemoCache;
import com.soltetec.im.R;
import com.soltetec.im.common.FunUtils;
import com.soltetec.im.moments.Entity.MomentsItem;
import com.soltetec.im.moments.Entity.Picture;
import com.soltetec.im.moments.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表：头像、昵称、内容、图片、时间。自己的相册第一行是"发布新动态"，点它发消息 67
 */
public class MyAlbumAdpater extends BaseAdapter {
    /**
     * Message code that the post row sends on the handler; the owning screen must check for the
     * same value.
     */
    public static final int MSG_POST = 67;

    private final Context context;
    private final List<MomentsItem> list;
    private final Handler handler;
    /**
     * Side length of each thumbnail, a quarter of the screen width: 270px on a 1080px-wide screen.
     */
    private final int pictureSize;
    /**
     * True only for the current user's own album. It adds the post row, which then needs a
     * non-null handler.
     */
    private final boolean own;

    public MyAlbumAdpater(Context context, List<MomentsItem> list, Handler handler, DisplayMetrics metrics, String toUserId) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.pictureSize = metrics.widthPixels / 4;
        this.own = toUserId != null && toUserId.equals(DemoCache.getAccount());
    }

    @Override
    public int getCount() {
        // With own set, 5 items give 6 rows.
        return list.size() + (own ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // The post row has no item and returns null; with own set, position 3 reads list index 2.
        return own && position == 0 ? null : list.get(position - (own ? 1 : 0));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled views apart. The post row hides the time and sets its own
        // click listener, and the normal binding does not undo either.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return own && position == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both row types use moments_item; reusing convertView works only because getItemViewType
        // never hands a post row's view to a moment row.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.moments_item, parent, false);
        TextView name = view.findViewById(R.id.moments_name);
        TextView content = view.findViewById(R.id.moments_content);
        TextView time = view.findViewById(R.id.moments_time);
        ImageView head = view.findViewById(R.id.moments_head);
        MyGridView pictures = view.findViewById(R.id.moments_pictures);
        MomentsItem item = (MomentsItem) getItem(position);
        if (item == null) {
            head.setImageResource(R.drawable.add_pic);
            name.setText(R.string.moments_new_post);
            content.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
            pictures.setVisibility(View.GONE);
            view.setOnClickListener(v -> handler.sendEmptyMessage(MSG_POST));
            return view;
        }
        ((WxHeadImageView) head).loadBuddyAvatar(item.user_id);
        name.setText(item.nickname);
        content.setText(item.content);
        // Null or empty text hides the content line.
        content.setVisibility(item.content == null || item.content.isEmpty() ? View.GONE : View.VISIBLE);
        time.setText(FunUtils.getDateSub(String.valueOf(item.createtime)));
        // A null picture list is treated as empty, which hides the grid.
        List<Picture> pics = item.picture != null ? item.picture : new ArrayList<>();
        pictures.setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);
        // A new adapter is set on every bind. Resource 0 is never inflated because getView builds
        // each ImageView itself.
        pictures.setAdapter(new ArrayAdapter<Picture>(context, 0, pics) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(context);
                // Each thumbnail is a square cell pictureSize wide, cropped to fill, and loads
                // smallUrl rather than the full image.
                image.setLayoutParams(new AbsListView.LayoutParams(pictureSize, pictureSize));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(context).load(getItem(position).smallUrl).into(image);
                return image;
            }
        });
        return view;
    }
}
