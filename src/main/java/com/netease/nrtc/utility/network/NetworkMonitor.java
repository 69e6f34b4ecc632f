/*
 * Singleton that keeps a set of listeners and one connectivity receiver. addListener registers the
 * receiver on the application context when none is registered and EngineConfig.appContext is set,
 * and removeListener unregisters it once the set is empty. Each broadcast recomputes the type and
 * passes it to every listener.
 */
package com.netease.nrtc.utility.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.utility.net.NetworkUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells its listeners the network type (NetworkUtils) whenever the system reports a connectivity
 * change. It listens to the system, through EngineConfig.appContext, while it has listeners.
 */
public final class NetworkMonitor {

    public interface NetworkChangeListener {
        void onNetworkTypeChanged(int type);
    }

    private static final NetworkMonitor INSTANCE = new NetworkMonitor();

    /**
     * Copy-on-write so listeners can be added or removed during delivery without breaking the
     * loop; adding the same listener twice keeps one entry.
     */
    private final Set<NetworkChangeListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Non-null exactly while the receiver is registered; only the synchronized methods change it.
     */
    private Context context;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = NetworkUtils.getNetworkType(context);
            for (NetworkChangeListener listener : listeners) {
                listener.onNetworkTypeChanged(type);
            }
        }
    };

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public synchronized void addListener(NetworkChangeListener listener) {
        listeners.add(listener);
        // If appContext is still null, the listener is kept but nothing is registered until a
        // later add finds a context.
        if (context == null && EngineConfig.appContext != null) {
            context = EngineConfig.appContext.getApplicationContext();
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeListener(NetworkChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
