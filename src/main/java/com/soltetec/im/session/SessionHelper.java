package com.soltetec.im.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 会话入口
 */
public class SessionHelper {

    /** 打开与 account 的点对点聊天界面 */
    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.soltetec.im.session.ChatActivity"));
        intent.putExtra("account", account);
        context.startActivity(intent);
    }
}
