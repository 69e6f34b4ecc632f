/*
 * Stores the liked-pictures value as a single string in the private "UIKit" preferences file of
 * DemoCache's context.
 */
package com.netease.nim.uikit.impl.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltetec.im.DemoCache;

/**
 * UI 组件保存的设置：收藏的表情
 */
public class UIKitPreferences {
    private static final String KEY_LIKE_PIC = "like_pic";

    public static void saveKeyLikePic(String value) {
        // apply writes to disk in the background, and reads see the new value at once.
        getSharedPreferences().edit().putString(KEY_LIKE_PIC, value).apply();
    }

    public static String getKeyLikePic() {
        // Returns null until something has been saved.
        return getSharedPreferences().getString(KEY_LIKE_PIC, null);
    }

    private static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("UIKit", Context.MODE_PRIVATE);
    }
}
