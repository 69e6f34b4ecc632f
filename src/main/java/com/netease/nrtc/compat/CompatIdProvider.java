/*
 * Makes this device's compat key once and hands it out through a lazily created, synchronized
 * singleton. The key joins manufacturer, model and SDK level with slashes and lower-cases the
 * result.
 */
package com.netease.nrtc.compat;

import android.content.Context;
import android.os.Build;

/**
 * 兼容列表里本机的标识：厂商/型号/系统版本
 */
public final class CompatIdProvider {

    private static CompatIdProvider instance;

    private final String compatId;

    private CompatIdProvider() {
        // toLowerCase uses the default locale.
        compatId = (Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.SDK_INT).toLowerCase();
    }

    public static synchronized CompatIdProvider get(Context context) {
        if (instance == null) {
            instance = new CompatIdProvider();
        }
        return instance;
    }

    public String getCompatId() {
        return compatId;
    }
}
