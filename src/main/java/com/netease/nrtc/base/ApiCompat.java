/*
 * Compares the running SDK level against 16, 23, 24 and 28; each method returns true at its level
 * and above.
 */
package com.netease.nrtc.base;

import android.os.Build;

/**
 * Android version checks.
 */
public final class ApiCompat {

    private ApiCompat() {
    }

    public static boolean isApi16OrHigher() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isAtLeastM() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= 28;
    }
}
