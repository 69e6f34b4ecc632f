/*
 * Keeps the application context in a static field for code that has no context of its own, and
 * gives shortcuts to the logged-in account and the default avatar.
 */
package com.soltetec.im;

import android.content.Context;
import android.widget.ImageView;

import com.soltetec.im.config.preference.Preferences;

public class DemoCache {

    private static Context context;

    public static void setContext(Context context) {
        // Only the application context is kept, so no activity is held; this must run before
        // getContext or Preferences is used.
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** 当前登录的账号 */
    public static String getAccount() {
        return Preferences.getAccount();
    }

    /** 显示头像：用户没有上传头像，显示默认头像 */
    public static void showAvatar(ImageView imageView) {
        imageView.setImageResource(R.drawable.head_img);
    }
}
