/*
 * Tracks whether the app is in the foreground by counting started activities through the
 * application's lifecycle callbacks, and notifies listeners on each change. The starting state
 * comes from the process importance when the instance is built. After registration, the first
 * activity start sets foreground and the stop of the last started activity sets background.
 * Registration happens only in getInstance, so getInstance must be called again once
 * EngineConfig.appContext has been set.
 */
package com.netease.nrtc.monitor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import com.netease.nrtc.engine.impl.EngineConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (an activity started) or goes to the
 * background (its last started activity stopped).
 */
public final class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onForegroundChanged(boolean isForeground);
    }

    private static ForegroundMonitor instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean foreground;
    /**
     * Changed only from lifecycle callbacks, which Android delivers on the main thread, so no lock
     * guards it.
     */
    private int startedActivities;
    private boolean registered;

    private ForegroundMonitor() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        // Lower importance values mean more important, so foreground and anything above it count
        // as foreground.
        foreground = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Starts watching the activities once the engine has an app context.
     */
    public static synchronized ForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundMonitor();
        }
        // Registration waits until an app context exists and happens at most once. Until then the
        // state stays at its initial value.
        if (!instance.registered && EngineConfig.appContext != null) {
            ((Application) EngineConfig.appContext.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
            instance.registered = true;
        }
        return instance;
    }

    /**
     * The listener is told the current state at once.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
        // This immediate call runs on the caller's thread, while later notifications come from the
        // lifecycle callbacks.
        listener.onForegroundChanged(foreground);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void setForeground(boolean isForeground) {
        // Only real changes are sent, so two calls with the same state notify listeners once.
        if (foreground != isForeground) {
            foreground = isForeground;
            for (Listener listener : listeners) {
                listener.onForegroundChanged(isForeground);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Because of the post-increment, only the start that moves the count from 0 to 1 switches
        // to foreground.
        if (startedActivities++ == 0) {
            setForeground(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives for an activity that
        // started before registration.
        if (startedActivities > 0 && --startedActivities == 0) {
            setForeground(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
