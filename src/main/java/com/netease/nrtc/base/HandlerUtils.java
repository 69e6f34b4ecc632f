/*
 * Stops the looper of a handler's thread; a null handler is ignored.
 */
package com.netease.nrtc.base;

import android.os.Handler;

public final class HandlerUtils {

    private HandlerUtils() {
    }

    /** 处理完已到期的消息后退出Handler所在线程的Looper */
    public static void quitLooper(Handler handler) {
        if (handler != null) {
            // Messages scheduled for a later time are dropped.
            handler.getLooper().quitSafely();
        }
    }
}
