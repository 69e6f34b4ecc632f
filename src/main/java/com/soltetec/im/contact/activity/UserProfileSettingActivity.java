/*
 * Read-only profile screen for the account passed to start: it loads that account's avatar and
 * shows its name and account under localized labels. Unlike UserProfileActivity, it offers no
 * album or message actions.
 */
package com.soltetec.im.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.imageview.WxHeadImageView;
import com.soltetec.im.R;

/**
 * 我的资料：头像、昵称、账号
 */
public class UserProfileSettingActivity extends UI {

    /**
     * The same key is used in start and onCreate; changing one without the other leaves the
     * account null.
     */
    private static final String EXTRA_ACCOUNT = "account";

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, UserProfileSettingActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_setting);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.user_profile_title;
        setToolBar(R.id.toolbar, options);

        // Each label is built as the localized prefix, a full-width colon, then the value.
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        ((WxHeadImageView) findView(R.id.user_head)).loadBuddyAvatar(account);
        ((TextView) findView(R.id.tv_nickname)).setText(getString(R.string.nickname) + "：" + UserInfoHelper.getUserName(account));
        ((TextView) findView(R.id.tv_account)).setText(getString(R.string.account) + "：" + account);
    }
}
