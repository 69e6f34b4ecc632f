/*
 * Single entry point for video. It routes each call either to the one local channel, which handles
 * capture, preview, encoding and sending, or to the remote channels, which handle receiving,
 * decoding and rendering. Where a call takes a channel id, the id is compared with the stored
 * local id to pick the side. create must run first. Until it sets the initialized flag, every call
 * other than create, dispose and getCameraCount is ignored or returns a fixed default: false,
 * null, -501, an empty string, 1 or 352x288@15. dispose clears the flag and releases and drops
 * both channel holders.
 */
package com.netease.nrtc.video.resolution;

import android.content.Context;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.profile.ProfileReporter;
import com.netease.nrtc.reporter.core.ReportManager;
import com.netease.nrtc.reporter.stream.StreamLevelData;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.stats.DecodeStatInfo;
import com.netease.nrtc.stats.EncodeStatInfo;
import com.netease.nrtc.video.RemoteVideoChannels;
import com.netease.nrtc.video.camera.CameraUtils;
import com.netease.nrtc.video.channel.LocalVideoChannel;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.gl.EglFactory;
import com.netease.nrtc.video.render.IVideoRender;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLContext;

public class VideoEngine {
    /**
     * Local channel handling capture, preview, encoding and sending; set to null by dispose.
     */
    private LocalVideoChannel channelManager;
    /**
     * Id of the local channel, 0 until setLocalChannel runs; calls whose id matches it go to
     * channelManager.
     */
    private long localChannelId;
    /**
     * Set by create and cleared by dispose; every routed method checks it first.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Remote channels addressed by receive channel id; set to null by dispose.
     */
    private RemoteVideoChannels remoteChannels;

    /**
     * Builds both channel holders but leaves the engine uninitialized, so create must still be
     * called before any routed call has an effect.
     */
    public VideoEngine(Context context, EngineConfig channelConfig, VideoFilter filter) {
        this.channelManager = new LocalVideoChannel(context, channelConfig, filter);
        this.remoteChannels = new RemoteVideoChannels(context, filter);
        Trace.verbose("VideoEngine", "video engine create");
    }

    public void dispose() {
        // Only the call that moves the flag from true to false disposes, so repeated or concurrent
        // dispose calls release the channels once.
        if (this.initialized.compareAndSet(true, false)) {
            Trace.verbose("VideoEngine", "vie dispose start");
            this.channelManager.dispose();
            this.remoteChannels.dispose();
            this.channelManager = null;
            this.remoteChannels = null;
            Trace.verbose("VideoEngine", "vie dispose done");
        }
    }

    /**
     * Initializes VideoCodecPolicy before setting the flag, so codec policy is ready before any
     * routed call goes through; always returns true.
     */
    public boolean create() {
        Trace.verbose("VideoEngine", "create");
        VideoCodecPolicy.init();
        this.initialized.set(true);
        return true;
    }

    /**
     * Gate for every routed method; logs each call that is rejected.
     */
    private boolean checkInitialized() {
        if (this.initialized.get()) {
            return true;
        }
        Trace.verbose("VideoEngine", "vie engine not initialized");
        return false;
    }

    /**
     * The stored id decides routing in later codec, protocol, rendering and snapshot calls.
     */
    public void setLocalChannel(long localChannelId) {
        Trace.verbose("VideoEngine", "set local channel :" + localChannelId);
        if (checkInitialized()) {
            this.localChannelId = localChannelId;
            this.channelManager.setChannelId(localChannelId);
        }
    }

    public void createChannel(long recvChannelId, int protocol) {
        Trace.verbose("VideoEngine", "create channel :" + recvChannelId + ",ver " + protocol);
        if (checkInitialized()) {
            this.remoteChannels.createChannel(recvChannelId, protocol);
        }
    }

    public void destroyChannel(long recvChannelId) {
        Trace.verbose("VideoEngine", "destroy channel :" + recvChannelId);
        if (checkInitialized()) {
            this.remoteChannels.destroyChannel(recvChannelId);
        }
    }

    public void setFixedCropRatio(int cropRatio) {
        Trace.verbose("VideoEngine", "set fixed crop ratio :" + cropRatio);
        if (checkInitialized()) {
            this.channelManager.setFixedCropRatio(cropRatio);
        }
    }

    /**
     * The int is mapped to a LocalVideoChannel.Mode through Mode.find before it is applied.
     */
    public void setVideoMode(int aspectRatio) {
        if (checkInitialized()) {
            this.channelManager.setMode(LocalVideoChannel.Mode.find(aspectRatio));
        }
    }

    public void setVideoMode(int margin, int bottomMargin, int aspectRatio) {
        if (checkInitialized()) {
            this.channelManager.setMode(margin, bottomMargin, LocalVideoChannel.Mode.find(aspectRatio));
        }
    }

    /**
     * Here bottom is the value mapped through Mode.find, while top, right and the float
     * aspectRatio are passed on as given.
     */
    public void setVideoMode(int top, int right, float aspectRatio, int bottom) {
        if (checkInitialized()) {
            this.channelManager.setMode(top, right, aspectRatio, LocalVideoChannel.Mode.find(bottom));
        }
    }

    /**
     * The local id sends the codec, useHW and useDynamicRate to the local channel; any other id
     * sets only the codec format on that remote channel, so the two flags do not reach remote
     * channels.
     */
    public void setVideoCodecInfo(long channelId, int videoCodec, boolean useHW, boolean useDynamicRate) {
        Trace.verbose("VideoEngine", "set video codec info: channel " + channelId + ",format " + videoCodec + ",highProfile " + useHW + ",skipFrame " + useDynamicRate);
        if (checkInitialized()) {
            if (channelId == this.localChannelId) {
                this.channelManager.setCodecInfo(videoCodec, useHW, useDynamicRate);
            } else {
                this.remoteChannels.setCodecFormat(channelId, videoCodec);
            }
        }
    }

    /**
     * Same routing as codec info: the local id goes to the local channel, any other id to that
     * remote channel.
     */
    public void setProtocolVersion(long channelId, int version) {
        Trace.verbose("VideoEngine", "set protocol version: channel " + channelId + ",version " + version);
        if (checkInitialized()) {
            if (channelId == this.localChannelId) {
                this.channelManager.setProtocolVersion(version);
            } else {
                this.remoteChannels.setProtocolVersion(channelId, version);
            }
        }
    }

    /**
     * Id 0 also means the local channel, as does the stored local id, which is itself 0 before
     * setLocalChannel runs.
     */
    public void startRendering(long channelId) {
        Trace.verbose("VideoEngine", "start rending:  " + channelId);
        if (checkInitialized()) {
            if (channelId == this.localChannelId || channelId == 0) {
                this.channelManager.setRendering(true);
            } else {
                this.remoteChannels.startRendering(channelId);
            }
        }
    }

    public void stopRendering(long channelId) {
        Trace.verbose("VideoEngine", "stop rending:  " + channelId);
        if (checkInitialized()) {
            if (channelId == this.localChannelId || channelId == 0) {
                this.channelManager.setRendering(false);
            } else {
                this.remoteChannels.stopRendering(channelId);
            }
        }
    }

    /**
     * Note the order: mirror is passed before rotation to setupRenderer. Returns false when
     * uninitialized.
     */
    public boolean setupLocalVideoRenderer(IVideoRender renderer, int rotation, boolean mirror) {
        Trace.verbose("VideoEngine", "setup local video renderer");
        return checkInitialized() && this.channelManager.setupRenderer(renderer, mirror, rotation);
    }

    public boolean setupRemoteVideoRenderer(IVideoRender renderer, long channelId, int rotation, boolean mirror) {
        Trace.verbose("VideoEngine", "setup remote video renderer");
        return checkInitialized() && this.remoteChannels.setupRenderer(channelId, renderer, mirror, rotation);
    }

    public void startSending() {
        Trace.verbose("VideoEngine", "start sending");
        if (checkInitialized()) {
            this.channelManager.setSending(true);
        }
    }

    public void stopSending() {
        Trace.verbose("VideoEngine", "stop sending");
        if (checkInitialized()) {
            this.channelManager.setSending(false);
        }
    }

    public void updateVideoMode(boolean enabled, int level) {
        if (checkInitialized()) {
            // The level change is reported with the local channel id as a string before the mode
            // is applied.
            ReportManager.getInstance().addEvent(new StreamLevelData(this.localChannelId + "", enabled, level));
            this.channelManager.updateMode(enabled, LocalVideoChannel.Mode.find(level));
        }
    }

    public void resetSending() {
        if (checkInitialized()) {
            this.channelManager.resetSending();
        }
    }

    public void setSoftwareEncoding(boolean useSoftware) {
        if (checkInitialized()) {
            this.channelManager.setSoftwareEncoding(useSoftware);
        }
    }

    public boolean isSending() {
        return checkInitialized() && this.channelManager.isSending();
    }

    public void startReceiving(long recvChannelId) {
        Trace.verbose("VideoEngine", "start receiving: " + recvChannelId);
        if (checkInitialized()) {
            this.remoteChannels.startReceiving(recvChannelId);
        }
    }

    public void updateRemoteChannel(long channelId, int version) {
        if (checkInitialized()) {
            this.remoteChannels.updateChannel(channelId, version);
        }
    }

    public boolean isReceiving(long recvChannelId) {
        return checkInitialized() && this.remoteChannels.isReceiving(recvChannelId);
    }

    public void stopReceiving(long recvChannelId) {
        Trace.verbose("VideoEngine", "stop receiving: " + recvChannelId);
        if (checkInitialized()) {
            this.remoteChannels.stopReceiving(recvChannelId);
        }
    }

    public void startPreview(int requestWidth, int requestHeight, int previewWidth, int previewHeight, int rotation) {
        if (checkInitialized()) {
            Trace.verbose("VideoEngine", "start preview , request :" + requestWidth + "x" + requestHeight + ", preview :" + previewWidth + "x" + previewHeight + " @" + rotation);
            this.channelManager.startPreview(requestWidth, requestHeight, previewWidth, previewHeight, rotation);
            return;
        }
        Trace.error("VideoEngine", "start preview , but not init");
    }

    /**
     * Returns -501 when the engine is not initialized; otherwise returns the local channel's own
     * result code.
     */
    public int setupVideoCapturer(IVideoCapturer videoCapturer) {
        Trace.verbose("VideoEngine", "setup video capturer");
        if (checkInitialized()) {
            return this.channelManager.setupCapturer(videoCapturer);
        }
        return -501;
    }

    public boolean isPreviewing() {
        return checkInitialized() && this.channelManager.isPreviewing();
    }

    public void stopPreview() {
        Trace.verbose("VideoEngine", "stop preview");
        if (checkInitialized()) {
            this.channelManager.stopPreview();
        }
    }

    /**
     * Each packet is first recorded by the profiler, tagged with its channel and data type, and
     * then handed to the remote channels.
     */
    public void receiveData(long channelId, int dataType, byte[] data, int size, boolean direct) {
        if (checkInitialized()) {
            ProfileReporter.getInstance().recordValue("receive", "receive_post", String.valueOf(channelId), String.valueOf(dataType), 100);
            this.remoteChannels.receiveData(channelId, dataType, data, size, direct);
        }
    }

    /**
     * Needs no initialization, since it asks CameraUtils directly.
     */
    public int getCameraCount() {
        return CameraUtils.getCameraCount();
    }

    /**
     * A handler of 0 registers the local channel for recording; any other handler registers on the
     * remote channels.
     */
    public boolean registerAvRecording(long recordingHandler, long channelId) {
        Trace.verbose("VideoEngine", "register av recording:" + recordingHandler);
        if (!checkInitialized()) {
            return false;
        }
        if (recordingHandler == 0) {
            return this.channelManager.registerAvRecording(channelId);
        }
        return this.remoteChannels.registerAvRecording(recordingHandler, channelId);
    }

    /**
     * Device orientation goes to both the local and the remote channels, while capture orientation
     * goes only to the local channel.
     */
    public void setDeviceOrientation(int rotation) {
        Trace.verbose("VideoEngine", "set device orientation:" + rotation);
        if (checkInitialized()) {
            this.channelManager.setDeviceOrientation(rotation);
            this.remoteChannels.setDeviceOrientation(rotation);
        }
    }

    public void setCaptureOrientation(int rotation) {
        Trace.verbose("VideoEngine", "set capture orientation:" + rotation);
        if (checkInitialized()) {
            this.channelManager.setCaptureOrientation(rotation);
        }
    }

    public void setVideoAutoRotate(boolean autoRotate) {
        Trace.verbose("VideoEngine", "set video auto rotate:" + autoRotate);
        if (checkInitialized()) {
            this.remoteChannels.setAutoRotate(autoRotate);
        }
    }

    /**
     * Unlike rendering, id 0 is routed to the local channel only when the stored local id is also
     * 0.
     */
    public boolean takeSnapshot(long channelId) {
        Trace.verbose("VideoEngine", "take snapshot:" + channelId);
        if (!checkInitialized()) {
            return false;
        }
        if (channelId == this.localChannelId) {
            return this.channelManager.takeSnapshot();
        }
        return this.remoteChannels.takeSnapshot(channelId);
    }

    /**
     * force picks the side that refreshes: true refreshes only the local encoder, false only the
     * remote channels.
     */
    public void refreshVideoCodec(boolean force) {
        Trace.verbose("VideoEngine", "refresh video codec:" + force);
        if (checkInitialized()) {
            if (force) {
                this.channelManager.refreshCodec();
            } else {
                this.remoteChannels.refreshCodec();
            }
        }
    }

    public boolean isHardwareEncoding() {
        return checkInitialized() && this.channelManager.isHardwareEncoding();
    }

    public boolean isHardwareDecoding(long channelId) {
        return checkInitialized() && this.remoteChannels.isHardwareDecoding(channelId);
    }

    /**
     * Before create, each of these getters returns a new 352x288 at 15 fps Resolution instead of
     * asking the local channel.
     */
    public Resolution getPreviewResolution() {
        return !checkInitialized() ? new Resolution(352, 288, 15) : this.channelManager.getPreviewResolution();
    }

    public Resolution getSendResolution() {
        return !checkInitialized() ? new Resolution(352, 288, 15) : this.channelManager.getSendResolution();
    }

    public Resolution getResolution(int index) {
        return !checkInitialized() ? new Resolution(352, 288, 15) : this.channelManager.getResolution(index);
    }

    public void setVideoProfile(int requestWidth, int requestHeight, int previewWidth, int previewHeight, int rotation) {
        if (checkInitialized()) {
            Trace.verbose("VideoEngine", "set video profile , request :" + requestWidth + "x" + requestHeight + " , preview :" + previewWidth + "x" + previewHeight + " @" + rotation);
            this.channelManager.setVideoProfile(requestWidth, requestHeight, previewWidth, previewHeight, rotation);
            return;
        }
        Trace.error("VideoEngine", "setVideoProfile, but not init");
    }

    public boolean isCapturing() {
        return checkInitialized() && this.channelManager.isCapturing();
    }

    public String getCaptureInfo() {
        return !checkInitialized() ? "" : this.channelManager.getCaptureInfo();
    }

    public void setFrameFilter(boolean enabled) {
        Trace.verbose("VideoEngine", "set frame filter: " + enabled);
        if (checkInitialized()) {
            this.channelManager.setFrameFilter(enabled);
        }
    }

    public void setFrameFilterNew(boolean partially) {
        Trace.verbose("VideoEngine", "set frame filter new: " + partially);
        if (checkInitialized()) {
            this.channelManager.setFrameFilterNew(partially);
        }
    }

    public boolean isFrameFilterEnabled() {
        return checkInitialized() && this.channelManager.isFrameFilterEnabled();
    }

    /**
     * Returns 1 when uninitialized.
     */
    public int getFrameFilterFormat() {
        return !checkInitialized() ? 1 : this.channelManager.getFrameFilterFormat();
    }

    public void setFrameFilterFormat(int format) {
        Trace.verbose("VideoEngine", "set frame filter format:" + format);
        if (checkInitialized()) {
            this.channelManager.setFrameFilterFormat(format);
        }
    }

    /**
     * null when uninitialized, otherwise whatever the remote channels hold for that id.
     */
    public VideoChannelInfo getRemoteChannelInfo(long channelId) {
        return !checkInitialized() ? null : this.remoteChannels.getChannelInfo(channelId);
    }

    public void setFrontCameraPreviewMirror(boolean mirror) {
        Trace.verbose("VideoEngine", "set front camera preview mirror:" + mirror);
        if (checkInitialized()) {
            this.channelManager.setFrontCameraPreviewMirror(mirror);
        }
    }

    public boolean isFrontCameraPreviewMirror() {
        return checkInitialized() && this.channelManager.isFrontCameraPreviewMirror();
    }

    public void setFrontCameraTransportMirror(boolean mirror) {
        Trace.verbose("VideoEngine", "set front camera transport mirror:" + mirror);
        if (checkInitialized()) {
            this.channelManager.setFrontCameraTransportMirror(mirror);
        }
    }

    public boolean isFrontCameraTransportMirror() {
        return checkInitialized() && this.channelManager.isFrontCameraTransportMirror();
    }

    /**
     * Wraps an EGL10 context through EglFactory and gives the same wrapper to the local and the
     * remote channels; a null context is passed on as null to both.
     */
    public boolean updateSharedEglContext(EGLContext sharedEglContext) {
        Trace.verbose("VideoEngine", "update shared egl context");
        if (!checkInitialized()) {
            return false;
        }
        EglBase.Context mirrorContext = null;
        if (sharedEglContext != null) {
            mirrorContext = EglFactory.wrap(sharedEglContext);
        }
        this.channelManager.setSharedEglContext(mirrorContext);
        this.remoteChannels.setSharedEglContext(mirrorContext);
        return true;
    }

    /**
     * Same as the EGL10 overload, for android.opengl (EGL14) contexts.
     */
    public boolean updateSharedEglContext(android.opengl.EGLContext sharedEglContext) {
        Trace.verbose("VideoEngine", "update shared egl context");
        if (!checkInitialized()) {
            return false;
        }
        EglBase.Context mirrorContext = null;
        if (sharedEglContext != null) {
            mirrorContext = EglFactory.wrap(sharedEglContext);
        }
        this.channelManager.setSharedEglContext(mirrorContext);
        this.remoteChannels.setSharedEglContext(mirrorContext);
        return true;
    }

    /**
     * null when uninitialized; formatType is passed through to the local channel.
     */
    public EncodeStatInfo getEncodeStatInfo(int formatType) {
        return !checkInitialized() ? null : this.channelManager.getEncodeStatInfo(formatType);
    }

    /**
     * null when uninitialized; otherwise the remote channels look up the stats for that channel
     * id.
     */
    public DecodeStatInfo getDecodeStatInfo(long channelId) {
        return !checkInitialized() ? null : this.remoteChannels.getDecodeStatInfo(channelId);
    }
}
