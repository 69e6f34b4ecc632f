/*
 * Plain mutable parameters of one call, set field by field without checks.
 */
package com.netease.nrtc.engine.rawapi;

import java.util.Collection;

/**
 * 一次通话的参数
 */
public class RtcConfig {

    public long userId;

    public long channel;

    /** 超时后需要探测的地址，host:port */
    public Collection<String> detect;
}
