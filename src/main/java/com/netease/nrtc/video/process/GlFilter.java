/*
 * Runs the VideoFilter held by the FilterRegistry on each outgoing frame, choosing a byte path or
 * a frame path from the state's render and mirror flags. The byte path copies the frame into
 * reused arrays and a reused legacy VideoFrame, calls filterBytes and wraps the results back into
 * SDK buffers. The frame path passes the SDK frame to filterFrames, creating an EGL context first
 * when the input is a texture. Both paths write the resulting rotation, flipped flag and any
 * mirror frame into ProcessState, where RotationFilter reads them. The EGL context lives until
 * filtering is turned off or reset is called.
 */
package com.netease.nrtc.video.process;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.utility.video.VideoUtils;
import com.netease.nrtc.video.channel.FilterRegistry;
import com.netease.nrtc.video.channel.FrameTracer;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.EglFactory;
import com.netease.nrtc.video.resolution.VideoFilter;

public class GlFilter extends FrameFilter {

    private final FilterRegistry channel;
    private final FrameTracer logger;

    private EglBase glContext;
    /**
     * Both arrays grow together to the largest size seen and are reused for later frames, so the
     * filter reads and writes them in place.
     */
    private byte[] inputBuffer;
    private byte[] mirrorBuffer;
    /**
     * Set after the first frame reaches the filter, so the filter mode is logged once per
     * instance.
     */
    private boolean reported;
    //VideoFrame对象复用
    private VideoFrame filterFrame=new VideoFrame();

    public GlFilter(FilterRegistry channel, FrameTracer logger) {
        this.channel = channel;
        this.logger = logger;
    }

    @Override
    com.netease.nrtc.sdk.video.VideoFrame apply(ProcessState state, com.netease.nrtc.sdk.video.VideoFrame frame) {
        VideoFilter filter = channel.getFilter();
        // Since && binds tighter than ||, this reads as (neither render nor mirror enabled) or no
        // filter registered; either way any GL context is released and the input frame is returned
        // untouched.
        if (!state.isRenderEnabled() && !state.isMirrorEnabled() || filter == null) {
            if (glContext != null) {
                glContext.release();
                glContext = null;
            }
            return frame;
        }

        com.netease.nrtc.sdk.video.VideoFrame newFrame;
        // Render without mirror takes the byte path; whenever mirror is on, with or without
        // render, the frame path is taken.
        if (state.isRenderEnabled()) {
            if (!state.isMirrorEnabled()) {
                newFrame = applyCpuFilter(state, frame, filter);
                logger.trace("VideoSender filter output  for render ", state, newFrame.getBuffer(), newFrame.getRotation());
            } else {
                newFrame = applyGpuFilter(state, frame, filter);
                logger.trace("VideoSender filter output  for render ", state, newFrame.getBuffer(), newFrame.getRotation());
            }
        } else if (state.isMirrorEnabled()) {
            newFrame = applyGpuFilter(state, frame, filter);
            logger.trace("VideoSender filter output  for render ", state, newFrame.getBuffer(), newFrame.getRotation());
        } else {
            newFrame = frame;
        }

        return newFrame;
    }

    private com.netease.nrtc.sdk.video.VideoFrame applyCpuFilter(ProcessState state,
            com.netease.nrtc.sdk.video.VideoFrame frame, VideoFilter filter) {
        com.netease.nrtc.sdk.video.VideoFrame newFrame = frame;

        // A texture frame has no bytes to copy, so the byte path returns it unfiltered.
        if (frame.getBuffer().getFormat() == com.netease.nrtc.sdk.video.VideoFrame.TEXTURE) {
            return newFrame;
        }

        // The arrays are sized for a square of the longer rotated side, so output in either
        // orientation fits; a 1280x720 frame gets room for 1280x1280.
        int size = Math.max(frame.getRotatedWidth(), frame.getRotatedHeight());
        int len = VideoUtils.calcBufferSize(frame.getBuffer().getFormat(), size, size);
        if (inputBuffer == null || len > inputBuffer.length) {
            inputBuffer = new byte[len];
            mirrorBuffer = new byte[len];
        }
        // The frame is converted to the state's buffer format and copied, and the converted buffer
        // is then released because the filter works only on the copy.
        com.netease.nrtc.sdk.video.VideoFrame.Buffer buffer = frame.getBuffer().toFormat(state.getBufferFormat());
        buffer.toBytes(inputBuffer);
        filterFrame.data = inputBuffer;
        filterFrame.dataMirror = mirrorBuffer;
        filterFrame.dualInput = false;
        filterFrame.width = buffer.getWidth();
        filterFrame.height = buffer.getHeight();
        // dataLen carries the square capacity computed above, not the byte count of the converted
        // frame.
        filterFrame.dataLen = len;
        filterFrame.rotation = state.getFrameRotation();
        filterFrame.format = buffer.getFormat();

        buffer.release();

        // The filter's output is read back from filterFrame's data, dataMirror, size, format,
        // rotation and dualInput fields, and only when this call returns true.
        boolean filtered = filter.filterBytes(filterFrame, state.isSingleMirror());
        if (!reported) {
            reported = true;
            Trace.info("VideoSender", "report first frame filter[" +
                    "maybeDualInput: " + state.isSingleMirror() +
                    ", dualInput:" + filterFrame.dualInput + "]");
        }
        try {
            if (filtered) {
                // Wrapped first, so a format that cannot be wrapped leaves the state as it was.
                com.netease.nrtc.sdk.video.VideoFrame.Buffer newBuffer = com.netease.nrtc.sdk.video.VideoFrame.asBuffer(
                        filterFrame.data, filterFrame.format, filterFrame.width, filterFrame.height);
                // Taking the rotation from the filter and flipped from dualInput drives
                // needsMirrorFrameX/Y. A mirror frame is built only when exactly one mirror axis
                // is set and the filter reported dual output.
                state.setFrameRotation(filterFrame.rotation);
                state.setFlipped(filterFrame.dualInput);
                boolean needsMirror = state.needsMirrorFrameX() || state.needsMirrorFrameY();
                if (needsMirror) {
                    com.netease.nrtc.sdk.video.VideoFrame.Buffer mirrorBuffer = com.netease.nrtc.sdk.video.VideoFrame.asBuffer(
                            filterFrame.dataMirror, filterFrame.format, filterFrame.width, filterFrame.height);
                    com.netease.nrtc.sdk.video.VideoFrame mirrorFrame = new com.netease.nrtc.sdk.video.VideoFrame(
                            mirrorBuffer, filterFrame.rotation, frame.getTimestampMs());
                    state.setMirrorFrame(mirrorFrame);
                    logger.trace("VideoSender filter output  for mirror ", state, mirrorFrame.getBuffer(), mirrorFrame.getRotation());
                }
                newFrame = new com.netease.nrtc.sdk.video.VideoFrame(newBuffer, filterFrame.rotation, frame.getTimestampMs());
            }
        } catch (IllegalAccessException e) {
            // The exception is only printed, and the original input frame is returned.
            e.printStackTrace();
        }
        return newFrame;
    }

    private com.netease.nrtc.sdk.video.VideoFrame applyGpuFilter(ProcessState state,
            com.netease.nrtc.sdk.video.VideoFrame frame, VideoFilter filter) {
        com.netease.nrtc.sdk.video.VideoFrame newFrame = frame;
        int filterFormat = frame.getBuffer().getFormat();

        // The context is created only for texture input and only once, then made current on the
        // thread calling apply, so later texture frames have to arrive on that same thread.
        if (filterFormat == com.netease.nrtc.sdk.video.VideoFrame.TEXTURE && glContext == null) {
            initGl(channel.getEglContext());
        }

        VideoFilterParameter param = buildParameter(state);
        // Slot 0 receives the normal output and slot 1 an optional mirrored output.
        com.netease.nrtc.sdk.video.VideoFrame[] outFrames = new com.netease.nrtc.sdk.video.VideoFrame[2];
        boolean filtered = filter.filterFrames(frame, outFrames, param);
        if (filtered) {
            if (!reported) {
                reported = true;
                Trace.info("VideoSender", "report first frame filter[" +
                        "filterFormat: " + frame.getBuffer().getFormat() +
                        "maybeDualInput: " + state.isSingleMirror() +
                        "]");
            }
            com.netease.nrtc.sdk.video.VideoFrame normal = outFrames[0];
            if (normal != null) {
                newFrame = normal;
                com.netease.nrtc.sdk.video.VideoFrame mirror = outFrames[1];
                // Output from filterFrames is stored with frameRotation 0, so RotationFilter later
                // rotates it by nothing.
                state.setFrameRotation(0);
                // flipped is true only when slot 1 was filled, so a mirror frame is kept only when
                // the filter produced one and exactly one mirror axis is set.
                state.setFlipped(mirror != null);
                boolean needsMirror = state.needsMirrorFrameX() || state.needsMirrorFrameY();
                if (needsMirror) {
                    if (mirror == null) {
                        state.setMirrorFrame(normal);
                    } else {
                        state.setMirrorFrame(mirror);
                        logger.trace("VideoSender filter output  for mirror ", state, mirror.getBuffer(), mirror.getRotation());
                    }
                }
            }
        }
        return newFrame;
    }

    private void initGl(EglBase.Context ctx) {
        glContext = EglFactory.create(ctx);
        glContext.createSurface();
        glContext.makeCurrent();
    }

    /**
     * displayRotation comes from the correction rotation, so pending 90 with camera offset 0
     * passes 270.
     */
    private VideoFilterParameter buildParameter(ProcessState state) {
        if (state == null) {
            return null;
        }

        int rotation = state.getCorrectionRotation();
        VideoFilterParameter p = new VideoFilterParameter();
        p.displayRotation = rotation;
        p.frameRotation = state.getFrameRotation();
        p.isExternalMirror = state.isSingleMirror();
        p.isInternalMirrored = state.isMirrored();
        return p;
    }

    @Override
    void reset() {
        if (glContext != null) {
            glContext.release();
            glContext = null;
        }
    }
}
