/*
 * Thin wrappers over android.util.Log. i and the throwable form of e use the fixed tag "NIM",
 * while w and the two-string e take the caller's tag.
 */
package com.netease.nimlib.log;

import android.util.Log;

/**
 * Log lines of the IM client classes.
 */
public final class Logger {

    private static final String TAG = "NIM";

    private Logger() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
