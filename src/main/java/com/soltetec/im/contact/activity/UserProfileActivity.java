/*
 * Profile screen for another user, opened through start with the account as an intent extra.
 * onCreate reads that account once and uses it for the avatar, the name and account labels, the
 * album link and the message button.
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
import com.soltetec.im.moments.MyAlbumActivity;
import com.soltetec.im.session.SessionHelper;

/**
 * 用户资料：头像、昵称、账号，TA 的相册，发消息
 */
public class UserProfileActivity extends UI {

    /**
     * Key shared by start and onCreate; both must use the same string.
     */
    private static final String EXTRA_ACCOUNT = "account";

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.user_profile_title;
        setToolBar(R.id.toolbar, options);

        // Final so the click lambdas below can capture it; if the activity is launched without
        // start, the extra is null.
        final String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        ((WxHeadImageView) findView(R.id.user_head)).loadBuddyAvatar(account);
        ((TextView) findView(R.id.tv_nickname)).setText(getString(R.string.nickname) + "：" + UserInfoHelper.getUserName(account));
        ((TextView) findView(R.id.tv_account)).setText(getString(R.string.account) + "：" + account);
        // Passes the account on to the album screen under the toUserID key.
        findView(R.id.tv_album).setOnClickListener(v ->
                startActivity(new Intent(this, MyAlbumActivity.class).putExtra("toUserID", account)));
        // Opens a one-to-one chat with this account through SessionHelper.
        findView(R.id.btn_send_message).setOnClickListener(v -> SessionHelper.startP2PSession(this, account));
    }
}
