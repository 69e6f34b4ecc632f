/*
 * Keeps the process-wide media settings that depend on the network and on codec choices, and tells
 * registered listeners when they change. The local network type comes from initialize and then
 * from NetworkMonitor callbacks; the remote type comes from updateRemoteNetworkType. Both feed
 * applyNetworkType, which stores the effective type in codecParams and sends a network
 * notification. Video size, frame rate and bitrate are kept per type in a SparseArray of
 * VideoConfig that is filled on first use. Each notification carries flags for network, audio or
 * video plus a video type, with -1 when no type applies.
 */
package com.netease.nrtc.utility.controller;

import android.content.Context;
import android.util.SparseArray;

import com.netease.nrtc.base.IntSize;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.utility.network.NetworkMonitor;
import com.netease.nrtc.utility.net.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public class NetworkVideoController implements NetworkMonitor.NetworkChangeListener {

    /**
     * Volatile, so a reader outside the double-checked lock below sees a fully constructed
     * instance.
     */
    private static volatile NetworkVideoController instance;
    /**
     * Guards the listener set only; sparseLock below separately guards videoConfigs, so video
     * lookups never wait on listener callbacks.
     */
    private final Object listenerLock = new Object();
    private final Object sparseLock = new Object();
    private Set<ChangeListener> listeners = new HashSet<>();
    private SparseArray<VideoConfig> videoConfigs;
    private MediaParams codecParams;
    private volatile int networkType;
    /**
     * 0 means no remote type is known yet, and resolveNetworkType then uses the local type alone.
     */
    private volatile int remoteNetworkType = 0;

    private NetworkVideoController() {
        codecParams = new MediaParams();
        videoConfigs = new SparseArray<>();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static NetworkVideoController getInstance() {
        if (instance == null) {
            synchronized (NetworkVideoController.class) {
                if (instance == null) {
                    instance = new NetworkVideoController();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before network changes can arrive. It seeds codecParams with the current type and
     * then subscribes to NetworkMonitor.
     */
    public void initialize(Context context) {
        networkType = NetworkUtils.getNetworkType(context);
        codecParams.setNetworkType(networkType);
        NetworkMonitor.getInstance().addListener(this);
    }

    public void registerListener(ChangeListener listener, boolean register) {
        synchronized (listenerLock) {
            if (register) {
                listeners.add(listener);
            } else {
                listeners.remove(listener);
            }
        }
    }

    private void applyNetworkType() {
        // The effective type is the smaller (weaker) of the local and remote types.
        int finalNetworkType = resolveNetworkType(networkType);
        codecParams.setNetworkType(finalNetworkType);
        // Only the network flag is set; -1 marks that no video type is involved.
        notifyListeners(true, false, false, -1);
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        networkType = type;
        applyNetworkType();
    }

    public void updateRemoteNetworkType(int type) {
        Trace.info("Controller", "update remote network type:" + type);
        remoteNetworkType = type;
        applyNetworkType();
    }

    /**
     * For example, local 2 and remote 3 give 2. Remote 0 returns the local type unchanged.
     */
    private int resolveNetworkType(int type) {
        int resolveType = type;
        if (remoteNetworkType != 0) {
            resolveType = Math.min(remoteNetworkType, type);
        }
        return resolveType;
    }

    public void updateAudioCodecMode(boolean fullBandMode, boolean highQuality) {
        Trace.info("Controller", "update audio codec mode, fullBand:" + fullBandMode + ", music:" + highQuality);
        codecParams.setAudioCodecMode(fullBandMode, highQuality);
        notifyListeners(false, true, false, -1);
    }

    /**
     * getSize returns a new IntSize, so old keeps the previous size after setSize. Listeners hear
     * only about real changes: resizing 640x480 to 640x480 notifies nobody.
     */
    public void updateVideoResolution(int width, int height, int type) {
        Trace.info("Controller", "update video resolution:" + width + "x" + height + " , type :" + type);
        VideoConfig config = getOrCreateConfig(type);
        IntSize old = config.getSize();
        config.setSize(width, height);
        if (old.getWidth() != width || old.getHeight() != height) {
            notifyListeners(false, false, true, type);
        }
    }

    public void updateVideoFrameRate(int fps, int type) {
        Trace.info("Controller", "update video frame rate:" + fps + " , type :" + type);
        VideoConfig config = getOrCreateConfig(type);
        config.setFrameRate(fps);
    }

    public IntSize getVideoSize(int type) {
        VideoConfig config = getOrCreateConfig(type);
        return config.getSize();
    }

    /**
     * Frame rate is stored before the resolution, so listeners notified by a size change already
     * see the new fps. A frame-rate-only change notifies nobody.
     */
    public void updateVideoProfile(int width, int height, int fps, int type) {
        Trace.info("Controller", "update video profile:" + width + "x" + height + "@" + fps + " , type :" + type);
        updateVideoFrameRate(fps, type);
        updateVideoResolution(width, height, type);
    }

    public void updateVideoDefaultBitrate(int bpsBit, int type) {
        Trace.info("Controller", "update video default bitrate:" + bpsBit + "bps , type :" + type);
        VideoConfig config = getOrCreateConfig(type);
        config.setBitrate(bpsBit);
    }

    public int getVideoDefaultBitrate(int type) {
        VideoConfig config = getOrCreateConfig(type);
        return config.getBitrate();
    }

    /**
     * Creates a default VideoConfig the first time a type is asked for, so getters never return
     * null. Even reads like getVideoSize add an entry.
     */
    private VideoConfig getOrCreateConfig(int index) {
        synchronized (sparseLock) {
            VideoConfig config = videoConfigs.get(index);
            if (config == null) {
                config = new VideoConfig();
                videoConfigs.put(index, config);
            }
            return config;
        }
    }

    /**
     * Listeners run on the caller's thread while listenerLock is held, so registering from another
     * thread waits until every callback has returned.
     */
    private void notifyListeners(boolean networkChange, boolean audioChange, boolean videoChange, int type) {
        Trace.info("Controller", "notifyChange [network:" + networkChange
                + ", audio:" + audioChange
                + ", video:" + videoChange
                + ", type : " + type
                + "]");
        synchronized (listenerLock) {
            for (ChangeListener change : listeners) {
                change.onChange(networkChange, audioChange, videoChange, type);
            }
        }
    }

    /**
     * Nulls the singleton, so the next getInstance builds a fresh controller, which needs
     * initialize again before it follows network changes.
     */
    public void release() {
        synchronized (listenerLock) {
            listeners.clear();
        }
        synchronized (sparseLock) {
            videoConfigs.clear();
        }
        NetworkMonitor.getInstance().removeListener(this);
        instance = null;
    }

    public MediaParamsSnapshot getVideoConfig() {
        // Reads codecParams fields directly into a new snapshot, giving the caller values it can
        // keep without seeing later changes.
        return new MediaParamsSnapshot(codecParams.fullBand, codecParams.music, codecParams.networkType);
    }

    public interface ChangeListener {

        void onChange(boolean networkChange, boolean audioCodecChange, boolean videoProfileChange, int type);
    }
}
