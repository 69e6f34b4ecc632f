package com.netease.nrtc.video.capture;

import android.content.Context;
import android.graphics.Rect;

import com.netease.nrtc.sdk.video.CameraVideoCapturer;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

/**
 * State shared by the camera capturers: the context and camera thread they were initialized with,
 * the capture mode and the handlers of camera and switch events.
 */
public abstract class VideoCapturerBase implements CameraVideoCapturer {

    /**
     * Camera events for the engine.
     */
    public interface CameraEventsHandler {
        void onCameraError(String message);

        void onCameraFreeze(String message);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    /**
     * Reports the outcome of a front/back camera switch.
     */
    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String message);
    }

    /**
     * What a capturer reports to the capturer that wraps it, so that one can retry or fall back.
     */
    public enum CapturerEvent {
        ERROR,
        FREEZE,
        NO_CAMERA2,
        LOW_PERFORMANCE
    }

    /**
     * onCameraOpened signals a successful open. Failures arrive through onEvent with one of the
     * CapturerEvent values.
     */
    public interface VideoCapturerListener {
        void onCameraOpened();

        void onEvent(CapturerEvent event, String message);
    }

    /**
     * A capturer that reports its open and failures to a VideoCapturerListener.
     */
    public interface ListenerAware {
        void setListener(VideoCapturerListener listener);
    }

    public interface FocusCallback {
        /**
         * The tapped area in screen pixels, or null when focusing failed.
         */
        void onAreaFocused(Rect screenRect);
    }

    /**
     * external and captureToTexture are fixed at construction. The other fields are set later and
     * may be null until then.
     */
    protected final boolean external;
    protected final boolean captureToTexture;
    protected boolean preferFrontCamera;
    protected Context context;
    protected SurfaceTextureHelper surfaceTextureHelper;
    protected CameraEventsHandler eventsHandler;
    protected CameraSwitchHandler switchHandler;

    protected VideoCapturerBase(boolean external, boolean captureToTexture) {
        this.external = external;
        this.captureToTexture = captureToTexture;
    }

    /**
     * Both handlers are replaced together. Either may be null, and users such as
     * CaptureStatsReporter check before calling.
     */
    public void setHandlers(CameraEventsHandler eventsHandler, CameraSwitchHandler switchHandler) {
        this.eventsHandler = eventsHandler;
        this.switchHandler = switchHandler;
    }

    @Override
    public String getName() {
        // Any type other than CAMERA2 is named Camera1.
        return getType() == IVideoCapturer.Type.CAMERA2 ? "Camera2" : "Camera1";
    }

    @Override
    public void dispose() {
    }
}
