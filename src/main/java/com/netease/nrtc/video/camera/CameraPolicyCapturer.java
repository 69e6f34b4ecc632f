/*
 * Picks the camera backend only when capture first starts. The first startCapture asks
 * VideoCodecPolicy whether the requested size and rate call for texture capture, then builds a
 * CameraXCapturer for Camera2 with textures or for Camera1 with buffers. Arguments given to
 * initialize are kept and replayed into that camera once it exists. Every other call is forwarded
 * to the camera, or answered with a default while none exists. Handlers live in two long-lived
 * forwarding objects, so they reach whichever camera is current.
 */
package com.netease.nrtc.video.camera;

import android.content.Context;

import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.capture.VideoCapturerBase;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.resolution.VideoCodecPolicy;

public class CameraPolicyCapturer extends VideoCapturerBase {
    private final String TAG = "CameraPolicyCapturer";
    /**
     * Null until the first startCapture and again after dispose; every forwarding method checks it
     * before use.
     */
    private CameraXCapturer camera;
    private Context context;
    private SurfaceTextureHelper textureHelper;
    private IVideoCapturer.VideoCapturerObserver observer;
    /**
     * Created once and handed to each camera this object builds, so setHandlers only has to swap
     * the target inside them.
     */
    private final ForwardingEventListener eventProxy = new ForwardingEventListener();
    private final ForwardingStatusListener statusProxy = new ForwardingStatusListener();

    public CameraPolicyCapturer(boolean external) {
        super(external, false);
    }

    @Override
    public void initialize(Context context, SurfaceTextureHelper textureHelper, IVideoCapturer.VideoCapturerObserver observer) {
        this.context = context;
        this.textureHelper = textureHelper;
        this.observer = observer;
        // Before the first startCapture the camera is still null, so this only stores the three
        // arguments for the camera built later; once a camera exists it re-initializes that one.
        initializeDelegate();
    }

    @Override
    public Object getCurrentConfig() {
        return this.camera == null ? null : this.camera.getCurrentConfig();
    }

    @Override
    public void startCapture(int width, int height, int frameRate) {
        if (this.camera == null) {
            // Decided only when no camera exists: later startCapture calls reuse the same camera
            // whatever format they ask for, until dispose clears it.
            boolean capTex = VideoCodecPolicy.isCapTexPolicy(width, height, frameRate);
            if (capTex) {
                // Asking for Camera2 is only a request; CameraXCapturer still builds Camera1 when
                // Camera2 is unsupported, though texture mode stays on.
                this.camera = new CameraXCapturer(this.external, IVideoCapturer.Type.CAMERA2, true);
            } else {
                this.camera = new CameraXCapturer(this.external, IVideoCapturer.Type.CAMERA1, false);
            }
            // Must run before camera.startCapture below, which throws IllegalStateException if the
            // camera was never initialized.
            initializeDelegate();
        }
        this.camera.startCapture(width, height, frameRate);
    }

    private void initializeDelegate() {
        if (this.camera != null) {
            // Handlers are attached before initialize so they are in place when the camera sets up
            // its inner capturer.
            this.camera.setHandlers(this.eventProxy, this.statusProxy);
            this.camera.initialize(this.context, this.textureHelper, this.observer);
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        if (this.camera != null) {
            this.camera.stopCapture();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int frameRate) {
        if (this.camera != null) {
            this.camera.changeCaptureFormat(width, height, frameRate);
        }
    }

    @Override
    public void dispose() {
        if (this.camera != null) {
            this.camera.dispose();
            // Clearing the reference makes the next startCapture build a fresh camera with a new
            // policy decision, initialized from the arguments saved earlier.
            this.camera = null;
        }
    }

    @Override
    public IVideoCapturer.Type getType() {
        // Without a camera, the type reads as CAMERA1 and the name below as AUTO.
        return this.camera == null ? IVideoCapturer.Type.CAMERA1 : this.camera.getType();
    }

    @Override
    public String getName() {
        return this.camera == null ? "AUTO" : this.camera.getName();
    }

    @Override
    public void setZoom(int level) {
        if (this.camera != null) {
            this.camera.setZoom(level);
        }
    }

    @Override
    public int getCurrentZoom() {
        // Zoom, flash and switch queries answer 0 here when no camera exists, while
        // CameraXCapturer itself answers -1 when it lacks a delegate.
        return this.camera == null ? 0 : this.camera.getCurrentZoom();
    }

    @Override
    public int getMaxZoom() {
        return this.camera == null ? 0 : this.camera.getMaxZoom();
    }

    @Override
    public int setFlash(boolean on) {
        return this.camera == null ? 0 : this.camera.setFlash(on);
    }

    @Override
    public int switchCamera() {
        return this.camera == null ? 0 : this.camera.switchCamera();
    }

    @Override
    public boolean hasMultipleCameras() {
        return this.camera == null ? false : this.camera.hasMultipleCameras();
    }

    @Override
    public void setMeteringAreas(float x, float y) {
        if (this.camera != null) {
            this.camera.setMeteringAreas(x, y);
        }
    }

    @Override
    public void setFocusAreas(float x, float y) {
        if (this.camera != null) {
            this.camera.setFocusAreas(x, y);
        }
    }

    @Override
    public final void setHandlers(VideoCapturerBase.CameraEventsHandler eventListener, VideoCapturerBase.CameraSwitchHandler status) {
        this.eventProxy.setListener(eventListener);
        this.statusProxy.setListener(status);
    }

    /**
     * Passes each camera event on to the current listener and drops it silently while the listener
     * is null.
     */
    private static class ForwardingEventListener implements VideoCapturerBase.CameraEventsHandler {
        private VideoCapturerBase.CameraEventsHandler listener;

        public void setListener(VideoCapturerBase.CameraEventsHandler listener) {
            this.listener = listener;
        }

        @Override
        public void onCameraError(String message) {
            if (this.listener != null) {
                this.listener.onCameraError(message);
            }
        }

        @Override
        public void onCameraFreeze(String message) {
            if (this.listener != null) {
                this.listener.onCameraFreeze(message);
            }
        }

        @Override
        public void onCameraOpening(String cameraName) {
            if (this.listener != null) {
                this.listener.onCameraOpening(cameraName);
            }
        }

        @Override
        public void onFirstFrameAvailable() {
            if (this.listener != null) {
                this.listener.onFirstFrameAvailable();
            }
        }

        @Override
        public void onCameraClosed() {
            if (this.listener != null) {
                this.listener.onCameraClosed();
            }
        }
    }

    /**
     * Same forwarding for camera switch results, dropping them while no listener is set.
     */
    private static class ForwardingStatusListener implements VideoCapturerBase.CameraSwitchHandler {
        private VideoCapturerBase.CameraSwitchHandler listener;

        public void setListener(VideoCapturerBase.CameraSwitchHandler listener) {
            this.listener = listener;
        }

        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            if (this.listener != null) {
                this.listener.onCameraSwitchDone(isFrontCamera);
            }
        }

        @Override
        public void onCameraSwitchError(String message) {
            if (this.listener != null) {
                this.listener.onCameraSwitchError(message);
            }
        }
    }
}
