/*
 * Gives the app a stable device id, made on the first call and kept in private SharedPreferences
 * so later calls return the same value.
 */
package com.netease.nrtc.base.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：首次生成后保存在SharedPreferences里
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static synchronized String getDeviceId(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("nrtc_device", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            // This is a random UUID with the dashes removed, 32 hex characters. The method is
            // synchronized, so two first calls in this process cannot make two different ids.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
