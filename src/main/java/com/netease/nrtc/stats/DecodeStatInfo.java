/*
 * Immutable snapshot of a remote channel's received packet and byte counts, plus whether it
 * decodes in hardware.
 */
package com.netease.nrtc.stats;

/**
 * What a remote channel has received for decoding.
 */
public class DecodeStatInfo {
    public final long receivedPackets;
    public final long receivedBytes;
    public final boolean hardware;

    public DecodeStatInfo(long receivedPackets, long receivedBytes, boolean hardware) {
        this.receivedPackets = receivedPackets;
        this.receivedBytes = receivedBytes;
        this.hardware = hardware;
    }
}
