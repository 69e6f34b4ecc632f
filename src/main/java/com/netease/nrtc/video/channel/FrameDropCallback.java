/*
 * Callback a caller implements to hear that a frame was dropped.
 */
package com.netease.nrtc.video.channel;

public interface FrameDropCallback {
    void onFrameDropped();
}
