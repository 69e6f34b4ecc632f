/*
 * BaseAdapter over discover entries that reuses the settings_item row layout, taking the icon from
 * iconResId and the title from name. It reads straight from the list it is given, so the caller
 * must notify it after changing that list.
 */
package com.soltetec.im.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetec.im.Entity.DiscoverBean;
import com.soltetec.im.R;

import java.util.List;

/**
 * 发现页的行：图标、名称
 */
public class DiscoverAdapter extends BaseAdapter {

    private final List<DiscoverBean.DataBean> list;
    private final Context context;

    public DiscoverAdapter(List<DiscoverBean.DataBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DiscoverBean.DataBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false);
        DiscoverBean.DataBean item = list.get(position);
        ((ImageView) view.findViewById(R.id.setting_icon)).setImageResource(item.iconResId);
        ((TextView) view.findViewById(R.id.setting_title)).setText(item.name);
        // The settings row's badge is hidden on every bind, recycled rows included.
        view.findViewById(R.id.setting_badge).setVisibility(View.GONE);
        return view;
    }
}
