/*
 * Immutable snapshot of one remote video channel: its id, protocol version, codec format, and
 * whether it is being received and rendered, all fixed at construction.
 */
package com.netease.nrtc.video.resolution;

/**
 * What a remote video channel is doing.
 */
public class VideoChannelInfo {
    public final long channelId;
    public final int protocolVersion;
    public final int codecFormat;
    public final boolean receiving;
    public final boolean rendering;

    public VideoChannelInfo(long channelId, int protocolVersion, int codecFormat, boolean receiving, boolean rendering) {
        this.channelId = channelId;
        this.protocolVersion = protocolVersion;
        this.codecFormat = codecFormat;
        this.receiving = receiving;
        this.rendering = rendering;
    }
}
