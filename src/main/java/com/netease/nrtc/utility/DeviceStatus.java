/*
 * Device facts for reports: battery text read from the system's last battery broadcast, and a root
 * check that looks for su binaries.
 */
package com.netease.nrtc.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.netease.nrtc.engine.impl.EngineConfig;

import java.io.File;

public final class DeviceStatus {

    private DeviceStatus() {
    }

    /** 电量和充电状态，取自电池的粘性广播 */
    public static String getBatteryInfo() {
        Context context = EngineConfig.appContext;
        // Passing a null receiver only fetches the sticky battery intent without registering
        // anything; a missing app context gives "unknown".
        Intent battery = context == null ? null : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "unknown";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // The level is scaled to a percentage, so level 45 of scale 50 gives "90%", with "
        // charging" added when plugged in; a missing level yields a negative figure such as "-1%".
        return (scale > 0 ? level * 100 / scale : level) + "%" + (plugged != 0 ? " charging" : "");
    }

    public static boolean isRooted() {
        // Returns true at the first of these directories that holds an su file.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
