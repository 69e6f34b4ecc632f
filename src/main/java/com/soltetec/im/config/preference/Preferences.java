/*
 * Reads and writes the login account, the token and a friend cover string as keys in one private
 * SharedPreferences file, reached through DemoCache's context. Every getter returns null when its
 * key is absent, and saving null removes the key, which is how logout clears the login.
 */
package com.soltetec.im.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltetec.im.DemoCache;

/**
 * 登录账号、令牌等本地保存的设置
 */
public class Preferences {
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";
    private static final String KEY_FRIEND_COVER = "friend_cover";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static String getAccount() {
        return getString(KEY_USER_ACCOUNT);
    }

    public static String getUserAccid() {
        return getAccount();
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void setFriendCover(String cover) {
        saveString(KEY_FRIEND_COVER, cover);
    }

    public static String getFriendCover() {
        return getString(KEY_FRIEND_COVER);
    }

    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this already sees the change.
        editor.apply();
    }

    private static String getString(String key) {
        return getSharedPreferences().getString(key, null);
    }

    private static SharedPreferences getSharedPreferences() {
        // DemoCache.setContext must have run first; otherwise getContext returns null.
        return DemoCache.getContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }
}
