/*
 * Settings list built from SettingTemplate rows: a separator, the report entry, another separator
 * and logout. Clicks are dispatched by each row's id, and rows whose id matches neither tag fall
 * to the default case and do nothing.
 */
package com.soltetec.im.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.soltetec.im.R;
import com.soltetec.im.main.adapter.SettingsAdapter;
import com.soltetec.im.main.model.SettingTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置：投诉/举报、退出登录
 */
public class SettingsActivity extends UI {

    /**
     * Row ids that let the click handler tell the clickable entries apart.
     */
    private static final int TAG_REPORT = 1;
    private static final int TAG_LOGOUT = 2;

    private final List<SettingTemplate> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.settings_title;
        setToolBar(R.id.toolbar, options);

        items.add(SettingTemplate.makeSeperator());
        items.add(new SettingTemplate(TAG_REPORT, getString(R.string.report_title)));
        items.add(SettingTemplate.makeSeperator());
        items.add(new SettingTemplate(TAG_LOGOUT, getString(R.string.logout)));
        ListView listView = findView(R.id.settings_listview);
        listView.setAdapter(new SettingsAdapter(this, null, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The click position is used as an index into items, so the adapter must show items in
            // the same order.
            switch (items.get(position).getId()) {
                case TAG_REPORT:
                    startActivity(new Intent(this, ReportActivity.class));
                    break;
                case TAG_LOGOUT:
                    // Passing false opens a fresh login task; finishing here also closes this
                    // screen.
                    MainActivity.logout(this, false);
                    finish();
                    break;
                default:
                    break;
            }
        });
    }
}
