/*
 * One lazily created background thread shared by the whole process; work posted to its handler
 * runs in order on that thread.
 */
package com.netease.nrtc.utility;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 共享的后台线程Handler
 */
public final class HandlerManager {

    private static HandlerManager instance;

    private final Handler handler;

    private HandlerManager() {
        HandlerThread thread = new HandlerThread("nrtc_handler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Synchronized so that concurrent first calls start only one thread.
     */
    public static synchronized HandlerManager getInstance() {
        if (instance == null) {
            instance = new HandlerManager();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
