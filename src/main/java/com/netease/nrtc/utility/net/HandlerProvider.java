/*
 * Returns the Handler held by the HandlerManager singleton, one caller at a time because the
 * method is synchronized on the class.
 */
package com.netease.nrtc.utility.net;

import android.os.Handler;

import com.netease.nrtc.utility.HandlerManager;

public final class HandlerProvider {
    public static synchronized Handler getHandler() {
        return HandlerManager.getInstance().getHandler();
    }
}
