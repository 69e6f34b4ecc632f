/*
 * Holds the HTTP transfer settings: connect and read timeouts of 30 seconds each, retry values,
 * and a buffer size that depends on the current network. getBufferSizeForNetwork gets the network
 * type from NetworkUtils using the shared EngineConfig application context. It returns 16384 bytes
 * on 2G, 65536 on 3G, and the 131072-byte default on any other type.
 */
package com.netease.nrtc.utility.config;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.utility.net.NetworkUtils;

public class TransportConfig {
    public static boolean enabled = true;
    private int maxBufferSize = 131072;
    private int connectTimeout = 30000;
    private int readTimeout = 30000;
    private int retryCount = 2;
    private int retryLimit = 2;
    private long maxAgeMs = 7200000;

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public int getReadTimeout() {
        return this.readTimeout;
    }

    /**
     * If the network lookup throws, the exception is printed and the 131072 default is returned,
     * so callers get a positive size either way.
     */
    public int getBufferSizeForNetwork() {
        int bufferSize = this.maxBufferSize;
        try {
            switch (NetworkUtils.getNetworkType(EngineConfig.appContext)) {
                case NetworkUtils.TYPE_2G:
                    return 16384;
                case NetworkUtils.TYPE_3G:
                    return 65536;
                default:
                    return bufferSize;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return bufferSize;
        }
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getRetryLimit() {
        return this.retryLimit;
    }
}
