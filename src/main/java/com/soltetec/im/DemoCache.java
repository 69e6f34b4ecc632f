package com.soltetec.im;

import android.content.Context;

import com.soltetec.im.config.preference.Preferences;

public class DemoCache {

    private static Context context;

    public static void setContext(Context context) {
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    /** 当前登录的账号 */
    public static String getAccount() {
        return Preferences.getAccount();
    }
}
