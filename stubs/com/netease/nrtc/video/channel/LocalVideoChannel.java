// Stand-in for the media engine's local video channel (capture -> encode -> send). It keeps the
// state it is told, drives the capturer it is given on a capture thread of its own, runs captured
// frames through the project's processing chain (PreprocessFilter, GlFilter with this channel as
// its FilterRegistry, RotationFilter) and counts each processed frame as sent; there is no encoder
// or network.
package com.netease.nrtc.video.channel;

import android.content.Context;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.stats.EncodeStatInfo;
import com.netease.nrtc.video.codec.selection.CodecSelection;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.process.GlFilter;
import com.netease.nrtc.video.process.PreprocessFilter;
import com.netease.nrtc.video.process.ProcessState;
import com.netease.nrtc.video.process.RotationFilter;
import com.netease.nrtc.video.process.VideoProcessor;
import com.netease.nrtc.video.render.IVideoRender;
import com.netease.nrtc.video.resolution.Resolution;
import com.netease.nrtc.video.resolution.VideoCodecPolicy;
import com.netease.nrtc.video.resolution.VideoFilter;
import com.netease.nrtc.video.resolution.VideoFormatTable;

public class LocalVideoChannel implements FilterRegistry, FrameDropCallback, IVideoCapturer.VideoCapturerObserver {

    /**
     * A video mode as the engine numbers it.
     */
    public static final class Mode {
        public final int value;

        private Mode(int value) {
            this.value = value;
        }

        public static Mode find(int value) {
            return new Mode(value);
        }
    }

    private final Context context;
    private final EngineConfig config;
    private final VideoFilter filter;
    private final VideoProcessor processor = new VideoProcessor() {
        @Override
        public void processFrame(ProcessState state, VideoFrame frame) {
            send(frame);
        }
    };

    private volatile EglBase.Context eglContext;
    private volatile long channelId;
    private volatile int protocolVersion;
    private volatile int cropRatio;
    private volatile Mode mode;
    private volatile boolean streamEnabled = true;
    private volatile int codecFormat;
    private volatile boolean highProfile;
    private volatile boolean dynamicRate;
    private volatile boolean rendering;
    private volatile IVideoRender renderer;
    private volatile boolean renderMirror;
    private volatile int renderRotation;
    private volatile boolean sending;
    private volatile boolean softwareEncoding;
    private volatile boolean hardwareEncoding;
    private volatile boolean previewing;
    private volatile boolean capturing;
    private volatile IVideoCapturer capturer;
    private SurfaceTextureHelper captureThread;
    private volatile long recordingChannel;
    private volatile int deviceOrientation;
    private volatile int captureOrientation;
    private volatile int profileRotation;
    private volatile Resolution previewResolution = VideoFormatTable.getFormat(4);
    private volatile Resolution sendResolution = VideoFormatTable.getFormat(4);
    private volatile boolean frameFilter;
    private volatile boolean frameFilterNew;
    private volatile int frameFilterFormat = VideoFrame.I420;
    private volatile boolean frontPreviewMirror;
    private volatile boolean frontTransportMirror;
    private volatile long sentFrames;
    private volatile long droppedFrames;

    public LocalVideoChannel(Context context, EngineConfig config, VideoFilter filter) {
        this.context = context;
        this.config = config;
        this.filter = filter;
        FrameTracer tracer = new FrameTracer();
        processor.addFilter(new PreprocessFilter(tracer));
        processor.addFilter(new GlFilter(this, tracer));
        processor.addFilter(new RotationFilter(tracer));
    }

    @Override
    public VideoFilter getFilter() {
        return filter;
    }

    @Override
    public EglBase.Context getEglContext() {
        return eglContext;
    }

    public void dispose() {
        stopPreview();
        sending = false;
        capturer = null;
        processor.resetFilters();
        if (captureThread != null) {
            captureThread.stopHandlerThread();
            captureThread = null;
        }
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setProtocolVersion(int version) {
        this.protocolVersion = version;
    }

    public void setFixedCropRatio(int cropRatio) {
        this.cropRatio = cropRatio;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setMode(int margin, int bottomMargin, Mode mode) {
        this.mode = mode;
    }

    public void setMode(int top, int right, float aspectRatio, Mode mode) {
        this.mode = mode;
    }

    public void updateMode(boolean enabled, Mode mode) {
        this.streamEnabled = enabled;
        this.mode = mode;
    }

    public void setCodecInfo(int format, boolean highProfile, boolean dynamicRate) {
        this.codecFormat = format;
        this.highProfile = highProfile;
        this.dynamicRate = dynamicRate;
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public boolean setupRenderer(IVideoRender renderer, boolean mirror, int rotation) {
        this.renderer = renderer;
        this.renderMirror = mirror;
        this.renderRotation = rotation;
        return true;
    }

    public void setSending(boolean sending) {
        this.sending = sending;
    }

    public void resetSending() {
        sentFrames = 0;
        droppedFrames = 0;
    }

    public void setSoftwareEncoding(boolean software) {
        this.softwareEncoding = software;
        refreshCodec();
    }

    public boolean isSending() {
        return sending;
    }

    public void setVideoProfile(int requestWidth, int requestHeight, int previewWidth, int previewHeight, int rotation) {
        sendResolution = new Resolution(requestWidth, requestHeight, 15);
        previewResolution = new Resolution(previewWidth, previewHeight, 15);
        profileRotation = rotation;
    }

    public void startPreview(int requestWidth, int requestHeight, int previewWidth, int previewHeight, int rotation) {
        setVideoProfile(requestWidth, requestHeight, previewWidth, previewHeight, rotation);
        previewing = true;
        IVideoCapturer c = capturer;
        if (c != null) {
            if (captureThread == null) {
                captureThread = SurfaceTextureHelper.create("VideoCapturerThread");
            }
            // a capturer is initialized again after each stop; its frames come to this channel
            c.initialize(context, captureThread, this);
            c.startCapture(previewWidth, previewHeight, previewResolution.frameRate);
        }
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public void stopPreview() {
        previewing = false;
        IVideoCapturer c = capturer;
        if (c != null) {
            try {
                c.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public int setupCapturer(IVideoCapturer capturer) {
        this.capturer = capturer;
        return 0;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public String getCaptureInfo() {
        IVideoCapturer c = capturer;
        return c == null ? "" : c.getName() + " " + previewResolution;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        capturing = success;
    }

    @Override
    public void onCapturerStopped() {
        capturing = false;
    }

    /**
     * A captured frame goes through the processing chain while sending.
     */
    @Override
    public void onFrameCaptured(VideoFrame frame, int fps, boolean isFront) {
        if (!sending) {
            return;
        }
        ProcessState state = ProcessState.obtain();
        state.setFrontCamera(isFront);
        state.setMirrorX(frontPreviewMirror);
        state.setMirrorY(frontTransportMirror);
        state.setBaseRotation(frame.getRotation());
        state.setDeviceRotation(deviceOrientation);
        state.setCameraOffset(captureOrientation);
        state.setOutputRotation(profileRotation);
        state.setTargetSize(sendResolution);
        state.setRenderEnabled(frameFilter);
        state.setMirrorEnabled(frameFilterNew);
        state.setBufferFormat(frameFilterFormat);
        processor.process(state, frame, this);
        state.stop();
    }

    @Override
    public void onFrameDropped() {
        droppedFrames++;
    }

    private void send(VideoFrame frame) {
        sentFrames++;
        IVideoRender r = renderer;
        if (rendering && r != null) {
            r.renderFrame(frame);
        }
    }

    public boolean registerAvRecording(long channelId) {
        this.recordingChannel = channelId;
        return true;
    }

    public void setDeviceOrientation(int rotation) {
        this.deviceOrientation = rotation;
    }

    public void setCaptureOrientation(int rotation) {
        this.captureOrientation = rotation;
    }

    /**
     * A snapshot needs a sent frame.
     */
    public boolean takeSnapshot() {
        return sentFrames > 0;
    }

    /**
     * Asks the codec policy for the send size's encoder.
     */
    public void refreshCodec() {
        Resolution send = sendResolution;
        CodecSelection selection = VideoCodecPolicy.createEncoder(context, 0, send.width, send.height,
                ChannelTypes.ChannelType.High, VideoCodecPolicy.isEncoderHwAvailable());
        hardwareEncoding = !softwareEncoding && selection.codec == CodecSelection.HARDWARE;
    }

    public boolean isHardwareEncoding() {
        return hardwareEncoding;
    }

    public Resolution getPreviewResolution() {
        return previewResolution;
    }

    public Resolution getSendResolution() {
        return sendResolution;
    }

    public Resolution getResolution(int level) {
        return VideoFormatTable.getFormat(level);
    }

    public void setFrameFilter(boolean enabled) {
        this.frameFilter = enabled;
    }

    public void setFrameFilterNew(boolean partially) {
        this.frameFilterNew = partially;
    }

    public boolean isFrameFilterEnabled() {
        return frameFilter;
    }

    public int getFrameFilterFormat() {
        return frameFilterFormat;
    }

    public void setFrameFilterFormat(int format) {
        this.frameFilterFormat = format;
    }

    public void setFrontCameraPreviewMirror(boolean mirror) {
        this.frontPreviewMirror = mirror;
    }

    public boolean isFrontCameraPreviewMirror() {
        return frontPreviewMirror;
    }

    public void setFrontCameraTransportMirror(boolean mirror) {
        this.frontTransportMirror = mirror;
    }

    public boolean isFrontCameraTransportMirror() {
        return frontTransportMirror;
    }

    public void setSharedEglContext(EglBase.Context context) {
        this.eglContext = context;
    }

    public EncodeStatInfo getEncodeStatInfo(int formatType) {
        Resolution send = sendResolution;
        return new EncodeStatInfo(send.width, send.height, sentFrames, droppedFrames, hardwareEncoding);
    }
}
