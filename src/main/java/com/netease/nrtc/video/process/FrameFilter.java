/*
 * Base for pipeline stages: apply maps a frame plus shared ProcessState to an output frame.
 */
package com.netease.nrtc.video.process;

import com.netease.nrtc.sdk.video.VideoFrame;

public abstract class FrameFilter {
    FrameFilter() {}

    abstract VideoFrame apply(ProcessState state, VideoFrame videoFrame);
    abstract void reset();
}
