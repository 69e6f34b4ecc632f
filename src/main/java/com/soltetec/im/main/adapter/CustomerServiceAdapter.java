/*
 * ArrayAdapter over customer service entries that renders each row with the default avatar and a
 * name label, inflating the given layout resource itself.
 */
package com.soltetec.im.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetec.im.DemoCache;
import com.soltetec.im.Entity.CustomerServiceBean;
import com.soltetec.im.R;

import java.util.List;

/**
 * 客服列表：头像、昵称
 */
public class CustomerServiceAdapter extends ArrayAdapter<CustomerServiceBean.DataBean> {

    /**
     * Kept here because ArrayAdapter does not expose its resource, and getView inflates it
     * directly.
     */
    private final int resource;

    public CustomerServiceAdapter(Context context, int resource, List<CustomerServiceBean.DataBean> list) {
        super(context, resource, list);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // When nickname is null the uid is shown instead, e.g. an entry with uid 1001 and no
        // nickname reads 1001.
        CustomerServiceBean.DataBean item = getItem(position);
        DemoCache.showAvatar((ImageView) view.findViewById(R.id.img_head));
        ((TextView) view.findViewById(R.id.tv_nickname)).setText(item.nickname != null ? item.nickname : item.uid);
        return view;
    }
}
