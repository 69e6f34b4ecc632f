/*
 * Logs through android.util.Log at the verbose, debug, info, warn and error levels. Each level has
 * a plain form and a form that prefixes the message with an id in brackets.
 */
package com.netease.nrtc.base;

import android.util.Log;

/**
 * 日志输出
 */
public final class Trace {

    private Trace() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String tag, long id, String msg) {
        // Example: id 7 and message "start" log "[7] start".
        Log.v(tag, "[" + id + "] " + msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, long id, String msg) {
        Log.d(tag, "[" + id + "] " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, long id, String msg) {
        Log.i(tag, "[" + id + "] " + msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, long id, String msg) {
        Log.w(tag, "[" + id + "] " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, long id, String msg) {
        Log.e(tag, "[" + id + "] " + msg);
    }
}
