package com.netease.nrtc.video.render;

import com.netease.nrtc.sdk.video.VideoFrame;

/**
 * A view that shows video frames.
 */
public interface IVideoRender {
    /**
     * Each call shows one frame; how it is drawn is left to the view.
     */
    void renderFrame(VideoFrame frame);
}
