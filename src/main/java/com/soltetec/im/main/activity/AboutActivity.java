package com.soltetec.im.main.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.soltetec.im.R;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.about_title;
        setToolBar(R.id.toolbar, options);

        try {
            // Flag 0 asks only for the basic package info, which includes versionName.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findView(R.id.tv_version)).setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // 自己的包总能找到
        }
    }
}
