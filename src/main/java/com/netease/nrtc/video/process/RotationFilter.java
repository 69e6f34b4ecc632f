/*
 * Rotates the frame's buffer by the frameRotation recorded in ProcessState. When a mirror frame is
 * needed and present, it also rotates the stored mirror frame by the same amount and replaces it
 * in the state. The output keeps the input frame's rotation metadata and timestamp.
 */
package com.netease.nrtc.video.process;

import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.video.channel.FrameTracer;

public class RotationFilter extends FrameFilter {

    private final FrameTracer logger;

    public RotationFilter(FrameTracer logger) {
        this.logger = logger;
    }

    @Override
    VideoFrame apply(ProcessState state, VideoFrame videoFrame) {
        logger.trace(bufferTag(videoFrame.getBuffer()) + "Before_Rotate", state, videoFrame.getBuffer(), 0);
        logger.trace(bufferTag(videoFrame.getBuffer()) + "Before_Rotate", state, videoFrame.getBuffer(), videoFrame.getRotation());

        // GlFilter sets this value: 0 after its frame path, the filter's reported rotation after
        // its byte path, otherwise whatever the state already held.
        int rotation = state.getFrameRotation();

        VideoFrame.Buffer buffer = videoFrame.getBuffer().rotate(rotation);

        logger.trace(bufferTag(videoFrame.getBuffer()) + "After_Rotate_" + rotation, state, buffer, 0);
        logger.trace(bufferTag(videoFrame.getBuffer()) + "After_Rotate_" + rotation, state, buffer, videoFrame.getRotation());

        boolean needsMirror = state.needsMirrorFrameX() || state.needsMirrorFrameY();
        VideoFrame mirrorFrame = state.getMirrorFrame();
        if (needsMirror && mirrorFrame != null) {
            logger.trace(bufferTag(videoFrame.getBuffer()) + "Mirror_Before_Rotate", state, mirrorFrame.getBuffer(), 0);
            logger.trace(bufferTag(videoFrame.getBuffer()) + "Mirror_Before_Rotate", state, mirrorFrame.getBuffer(), videoFrame.getRotation());

            VideoFrame.Buffer mirrorBuffer = mirrorFrame.getBuffer().rotate(rotation);
            // Storing the rotated copy through setMirrorFrame releases the old mirror frame; the
            // copy keeps the old frame's rotation and timestamp.
            state.setMirrorFrame(new VideoFrame(mirrorBuffer, mirrorFrame.getRotation(), mirrorFrame.getTimestampMs()));

            logger.trace(bufferTag(videoFrame.getBuffer()) + "Mirror_After_Rotate_" + rotation, state, mirrorBuffer, 0);
            logger.trace(bufferTag(videoFrame.getBuffer()) + "Mirror_After_Rotate_" + rotation, state, mirrorBuffer, videoFrame.getRotation());

        }

        return new VideoFrame(buffer, videoFrame.getRotation(), videoFrame.getTimestampMs());
    }

    /**
     * The prefix includes the buffer format, so traces of different formats can be told apart.
     */
    private static String bufferTag(VideoFrame.Buffer buffer) {
        return "UnitLast_Format_" + buffer.getFormat() + "_";
    }

    @Override
    void reset() {
    }
}
