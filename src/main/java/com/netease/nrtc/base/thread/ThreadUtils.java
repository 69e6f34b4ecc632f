/*
 * Thread helpers built around one cached main-thread Handler. Work runs at once when the caller is
 * already on the main thread; otherwise it is posted, or posted with a delay, through that shared
 * handler. Threads can also be joined with a timeout.
 */
package com.netease.nrtc.base.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具
 */
public final class ThreadUtils {

    private static Handler mainHandler;

    private ThreadUtils() {
    }

    /**
     * 主线程Handler；同一个实例，removeCallbacks才能移除postToMainThreadDelayed投递的任务
     */
    public static synchronized Handler getMainHandler() {
        Looper main = Looper.getMainLooper();
        // A new handler is made only when none exists or the cached one belongs to another looper,
        // so callers normally share one instance.
        if (mainHandler == null || mainHandler.getLooper() != main) {
            mainHandler = new Handler(main);
        }
        return mainHandler;
    }

    public static void runOnUiThread(Runnable r) {
        // On the main thread the runnable runs synchronously, before this method returns; on any
        // other thread it is only queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            getMainHandler().post(r);
        }
    }

    public static void postToMainThreadDelayed(Runnable r, long delayMs) {
        getMainHandler().postDelayed(r, delayMs);
    }

    /**
     * @return 线程在timeoutMs内结束为true
     */
    public static boolean joinThread(Thread thread, long timeoutMs) {
        try {
            thread.join(timeoutMs);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared, and the result then reports whether
            // the thread is still alive.
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }

    public static String describeCurrentThread() {
        Thread t = Thread.currentThread();
        return "@[name=" + t.getName() + ", id=" + t.getId() + "]";
    }
}
