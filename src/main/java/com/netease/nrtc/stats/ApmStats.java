/*
 * Performance numbers for reports: CPU percentages set by the engine, and memory read from the
 * system each time fillJson runs.
 */
package com.netease.nrtc.stats;

import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性能统计：引擎采集的CPU占用，加上上报时的内存状况
 */
public class ApmStats {

    /** 本进程和整机CPU占用，百分比 */
    public int appCpu;
    public int sysCpu;

    public void fillJson(Context context, JSONObject json) throws JSONException {
        json.put("app_cpu", appCpu);
        json.put("sys_cpu", sysCpu);
        // Memory keys are added only when the activity service is available; the CPU keys are
        // always written.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            json.put("mem_avail", info.availMem);
            json.put("mem_total", info.totalMem);
        }
    }
}
