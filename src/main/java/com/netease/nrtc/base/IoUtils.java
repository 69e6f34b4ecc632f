/*
 * close only delegates to closeQuietly.
 */
package com.netease.nrtc.base;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流关闭，忽略null和关闭异常
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            // Only IOException is swallowed; runtime exceptions thrown by close still propagate.
            c.close();
        } catch (IOException ignored) {
        }
    }
}
