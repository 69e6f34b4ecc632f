/*
 * Memory and data-partition space as "available MB/total MB" text for reports, read fresh on each
 * call.
 */
package com.netease.nrtc.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.netease.nrtc.engine.impl.EngineConfig;

public final class SystemInfo {

    private SystemInfo() {
    }

    /** 可用/总内存，MB */
    public static String getRamInfo() {
        Context context = EngineConfig.appContext;
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an app context or an activity service, the text is "unknown".
        if (am == null) {
            return "unknown";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Shifting by 20 divides bytes by 1048576 and truncates, so 3221225472 bytes becomes 3072.
        return (info.availMem >> 20) + "MB/" + (info.totalMem >> 20) + "MB";
    }

    /** 数据分区可用/总空间，MB */
    public static String getDiskInfo() {
        // Unlike getRamInfo, this needs no app context.
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return (fs.getAvailableBytes() >> 20) + "MB/" + (fs.getTotalBytes() >> 20) + "MB";
    }
}
