package com.netease.nrtc.video.channel;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.video.process.ProcessState;

/**
 * Logs each step of a frame through the pipeline while debug dumps are enabled.
 */
public class FrameTracer {

    public void trace(String tag, ProcessState state, VideoFrame.Buffer buffer, int rotation) {
        // The flag is read on every call, so toggling it takes effect from the next frame. While
        // it is off, the log string is never built.
        if (EngineConfig.debugDumpEnabled) {
            Trace.verbose(tag, buffer.getWidth() + "x" + buffer.getHeight() + ", format " + buffer.getFormat()
                    + ", rotation " + rotation + ", front " + state.isFrontCamera());
        }
    }
}
