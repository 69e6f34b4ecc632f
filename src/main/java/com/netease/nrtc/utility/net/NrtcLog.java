/*
 * Thin wrappers over Trace that put "Nrtc_" in front of every tag, e.g. tag "upload" is logged as
 * "Nrtc_upload". logError also prints the cause's stack trace and adds the cause's text after a
 * newline, so it needs a non-null cause.
 */
package com.netease.nrtc.utility.net;

import com.netease.nrtc.base.Trace;

public class NrtcLog {
    private static final String PREFIX = "Nrtc_";

    public static void logInfo(String tag, String message) {
        Trace.info(PREFIX + tag, message);
    }

    public static void logVerbose(String tag, String message) {
        Trace.verbose(PREFIX + tag, message);
    }

    public static void logError(String tag, String message, Exception cause) {
        cause.printStackTrace();
        Trace.error(PREFIX + tag, message + "\n" + cause);
    }

    public static void logWarn(String tag, String message) {
        Trace.error(PREFIX + tag, message);
    }

    public static void logNosUi(String logString) {
        Trace.verbose(PREFIX + "nos-ui", logString);
    }

    public static void logDebug(String tag, String message) {
        Trace.debug(PREFIX + tag, message);
    }
}
