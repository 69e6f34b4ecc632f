/*
 * Builds the rows of a settings list from SettingTemplate items. Separator and line items become
 * bare coloured views; every other type inflates settings_item and fills it from the item, and the
 * head row takes its name, account and avatar from the logged-in user. Toggle rows show a Switch
 * whose changes are written back into the item and then passed to the SwitchChangeListener given
 * to the constructor. The item list is kept by reference, so the caller changes it and then
 * notifies the adapter.
 */
package com.soltetec.im.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.soltetec.im.DemoCache;
import com.soltetec.im.R;
import com.soltetec.im.common.FunUtils;
import com.soltetec.im.main.model.SettingTemplate;

import java.util.List;

/**
 * 设置列表
 */
public class SettingsAdapter extends BaseAdapter {

    /**
     * Receives the toggled item after its checked flag has already been updated, along with the
     * new state.
     */
    public interface SwitchChangeListener {
        void onSwitchChange(SettingTemplate item, boolean checkState);
    }

    private final Context context;
    private final SwitchChangeListener switchChangeListener;
    private final List<SettingTemplate> items;

    public SettingsAdapter(Context context, SwitchChangeListener switchChangeListener, List<SettingTemplate> items) {
        this.context = context;
        this.switchChangeListener = switchChangeListener;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettingTemplate getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separators, lines and titles cannot be selected or clicked; every other type can,
        // including head and toggle rows.
        int type = items.get(position).getType();
        return type != SettingTemplate.TYPE_SEPERATOR && type != SettingTemplate.TYPE_LINE && type != SettingTemplate.TYPE_TITLE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SettingTemplate item = items.get(position);
        int type = item.getType();
        // Divider rows skip inflation. A line is 1px of the line colour, and a separator is a 12dp
        // band of the separator colour, converted to pixels by FunUtils.dip2px.
        if (type == SettingTemplate.TYPE_SEPERATOR || type == SettingTemplate.TYPE_LINE) {
            View divider = new View(context);
            divider.setBackgroundResource(type == SettingTemplate.TYPE_LINE ? R.color.line : R.color.separator);
            int height = type == SettingTemplate.TYPE_LINE ? 1 : FunUtils.dip2px(context, 12);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            return divider;
        }
        // A fresh view is inflated on each call and convertView is ignored, so nothing left over
        // from another row's views has to be reset.
        View view = LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false);
        TextView title = view.findViewById(R.id.setting_title);
        TextView detail = view.findViewById(R.id.setting_detail);
        ImageView icon = view.findViewById(R.id.setting_icon);
        title.setText(item.getTitle());
        detail.setText(item.getDetail());
        // The head row ignores the item's own title and detail and shows the current account
        // instead; other rows show their icon only when iconResId is non-zero.
        if (type == SettingTemplate.TYPE_HEAD) {
            String account = DemoCache.getAccount();
            title.setText(UserInfoHelper.getUserName(account));
            detail.setText("账号：" + account);
            DemoCache.showAvatar(icon);
        } else if (item.getIconResId() != 0) {
            icon.setImageResource(item.getIconResId());
        } else {
            icon.setVisibility(View.GONE);
        }
        // Title rows are grey and have no arrow; isEnabled also makes them unclickable.
        if (type == SettingTemplate.TYPE_TITLE) {
            title.setTextColor(context.getResources().getColor(R.color.gray));
            view.findViewById(R.id.setting_arrow).setVisibility(View.GONE);
        }
        view.findViewById(R.id.setting_badge).setVisibility(item.hasBadge() ? View.VISIBLE : View.GONE);
        Switch toggle = view.findViewById(R.id.setting_switch);
        if (type == SettingTemplate.TYPE_TOGGLE) {
            view.findViewById(R.id.setting_arrow).setVisibility(View.GONE);
            toggle.setVisibility(View.VISIBLE);
            // The checked state is applied before the listener is attached, so restoring it during
            // binding does not fire onSwitchChange.
            toggle.setChecked(item.isChecked());
            toggle.setOnCheckedChangeListener((button, checked) -> {
                item.setChecked(checked);
                switchChangeListener.onSwitchChange(item, checked);
            });
        }
        return view;
    }
}
