/*
 * Immutable snapshot of the local channel's encode size, its sent and dropped frame counts, and
 * whether it encodes in hardware, all fixed at construction.
 */
package com.netease.nrtc.stats;

/**
 * What the local channel has encoded and sent.
 */
public class EncodeStatInfo {
    public final int width;
    public final int height;
    public final long sentFrames;
    public final long droppedFrames;
    public final boolean hardware;

    public EncodeStatInfo(int width, int height, long sentFrames, long droppedFrames, boolean hardware) {
        this.width = width;
        this.height = height;
        this.sentFrames = sentFrames;
        this.droppedFrames = droppedFrames;
        this.hardware = hardware;
    }
}
