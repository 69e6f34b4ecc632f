/*
 * Holds the TURN and proxy address collections received at engine login. The constructor keeps the
 * given collections as they are, and the getters return those same objects.
 */
package com.netease.nrtc.internal;

import java.util.Collection;

/**
 * 媒体引擎登录时拿到的服务器地址
 */
public class NEMediaEngineConfig {

    private final Collection<String> turnIp;
    private final Collection<String> proxyIp;

    public NEMediaEngineConfig(Collection<String> turnIp, Collection<String> proxyIp) {
        this.turnIp = turnIp;
        this.proxyIp = proxyIp;
    }

    public Collection<String> getTurnIp() {
        return turnIp;
    }

    public Collection<String> getProxyIp() {
        return proxyIp;
    }
}
