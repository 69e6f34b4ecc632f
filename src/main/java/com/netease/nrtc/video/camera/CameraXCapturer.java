/*
 * Wraps a Camera1 or Camera2 capturer and recovers from failures by rebuilding it. startCapture
 * arms a timeout and starts the delegate, which reports back through stateListener. Its open
 * callback cancels the timeout, and its failure callback picks a target type and posts
 * switchRunnable. switchCapturer stops the old delegate, keeps its last format, builds and
 * initializes a new one, then posts startRunnable to call startCapture again. All three runnables
 * run on a main-looper Handler, and the initialized and started flags gate each step.
 */
package com.netease.nrtc.video.camera;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.sdk.video.CameraVideoCapturer;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.video.capture.VideoCapturerBase;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class CameraXCapturer extends VideoCapturerBase {
    /**
     * Delays in milliseconds: how long a start may take before an error is reported, the wait
     * before a switch, and the wait after a switch before capture restarts.
     */
    private final int openTimeoutMs = 4000;
    private final int retryDelayMs = 500;
    private final int initDelayMs = 1000;
    /**
     * Extra attempts on the same camera type before falling back; retryCount starts at this value
     * and is reset to it on the Camera2 to Camera1 fallback.
     */
    private final int maxRetries = 1;

    private int width;
    private int height;
    private int frameRate;
    private boolean useTexture;

    /**
     * Last format read from a delegate; it survives the delegate being dropped in switchCapturer.
     * Its fpsRange is scaled by 1000, so a max of 30000 restores a frame rate of 30.
     */
    private CaptureFormat config;
    private IVideoCapturer.Type currentType;
    /**
     * Type the next switchRunnable will build; the failure callback sets it just before posting
     * the switch.
     */
    private IVideoCapturer.Type targetType;
    private CameraVideoCapturer delegate;
    private Context context;
    private int retryCount;

    private SurfaceTextureHelper textureHelper;
    private IVideoCapturer.VideoCapturerObserver observer;

    /**
     * initialized gates startCapture and blocks a second initialize; started blocks a second start
     * until stop, a failure report or a switch clears it.
     */
    private final AtomicBoolean initialized = new AtomicBoolean();
    private final AtomicBoolean started = new AtomicBoolean();

    private Handler handler;
    /**
     * Attached to the delegate in initialize only when the delegate implements ListenerAware;
     * otherwise none of this runs, so no retry or fallback happens and only stop or dispose
     * cancels the timeout.
     */
    VideoCapturerBase.VideoCapturerListener stateListener = new VideoCapturerListener() {
        @Override
        public void onCameraOpened() {
            Trace.info("CameraXCapture", "createCapture:  " + currentType + " Done ! isTexture: " + useTexture);

            started.set(true);
            handler.removeCallbacks(timeoutRunnable);
            // Also drops a pending restart, since the camera is already open.
            handler.removeCallbacks(startRunnable);
        }

        @Override
        public void onEvent(CapturerEvent errType, String msg) {
            Trace.info("CameraXCapture", "onFailure type: " + errType + " , " + msg);

            // Both flags are cleared first so the switch that follows can initialize and start
            // again without being treated as a duplicate.
            initialized.set(false);
            started.set(false);
            handler.removeCallbacks(timeoutRunnable);
            handler.removeCallbacks(startRunnable);

            switch (errType) {
                case ERROR:
                case FREEZE:
                    // Worked path from Camera2 with retryCount 1: the first error retries Camera2
                    // and leaves 0; the second falls back to Camera1 and resets it to 1; the third
                    // retries Camera1; a fourth only logs. Each type is tried twice.
                    if (retryCount > 0) {
                        retryCount = retryCount - 1;
                        targetType = currentType;
                        handler.postDelayed(switchRunnable, retryDelayMs);
                    } else if (currentType == IVideoCapturer.Type.CAMERA2) {
                        targetType = IVideoCapturer.Type.CAMERA1;
                        handler.postDelayed(switchRunnable, retryDelayMs);
                        retryCount = maxRetries;
                    } else {
                        // very bad luck...
                        initialized.set(false);
                        started.set(false);

                        Trace.error("CameraXCapture", "very bad luck, both Camera1 and Camera2 are failed!!!");
                    }
                    break;
                // Goes straight to Camera1 and leaves retryCount as it is.
                case NO_CAMERA2:
                    targetType = IVideoCapturer.Type.CAMERA1;
                    handler.postDelayed(switchRunnable, retryDelayMs);
                    break;
                case LOW_PERFORMANCE:
                    // Switches once to texture capture on the same type; once useTexture is true,
                    // further reports change nothing.
                    if (useTexture == false) {
                        useTexture = true;
                        targetType = currentType;
                        handler.postDelayed(switchRunnable, retryDelayMs);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only reports the error to the events handler; it does not start a retry itself.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Trace.error("CameraXCapture", "Notice this device!!! It takes " + openTimeoutMs + " to open " + currentType);
            if (CameraXCapturer.this.eventsHandler != null) {
                CameraXCapturer.this.eventsHandler.onCameraError("Camera failed to start within timeout !!!");
            }
        }
    };

    private final Runnable switchRunnable = new Runnable() {
        @Override
        public void run() {
            switchCapturer(currentType, targetType, useTexture);
        }
    };

    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            // Restarts with the size and rate last saved by startCapture, changeCaptureFormat or
            // switchCapturer.
            startCapture(width, height, frameRate);
        }
    };

    public CameraXCapturer(boolean external, IVideoCapturer.Type type, boolean capTexture) {
        super(external, capTexture);
        // The requested type is honored only if Camera2 is supported; otherwise Camera1 is used
        // with the same texture flag.
        if (supportsCamera2() && type == IVideoCapturer.Type.CAMERA2) {
            delegate = new Camera2Capturer(external, capTexture);
            currentType = delegate.getType();
            useTexture = capTexture;
        } else {
            delegate = new Camera1Capturer(external, capTexture);
            currentType = delegate.getType();
            useTexture = capTexture;
        }
        retryCount = maxRetries;
        // Bound to the main looper, so all timeouts, switches and restarts run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public CameraXCapturer(boolean external, boolean capTexture) {
        super(external, capTexture);
        if (supportsCamera2()) {
            delegate = new Camera2Capturer(external, capTexture);
            currentType = delegate.getType();
            useTexture = capTexture;
        } else {
            delegate = new Camera1Capturer(external, capTexture);
            currentType = delegate.getType();
            useTexture = capTexture;
        }
        retryCount = maxRetries;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void initialize(Context context, SurfaceTextureHelper surfaceTextureHelper, IVideoCapturer.VideoCapturerObserver capturerObserver) {
        Trace.info("CameraXCapture", "initialize  start");
        if (context == null) {
            throw new RuntimeException("applicationContext is null.");
        }
        // Sets the flag at once, so a repeat call returns early; stopCapture, the failure callback
        // and switchCapturer clear it to allow re-initialization.
        if (initialized.getAndSet(true)) {
            Trace.warn("CameraXCapture", "duplicate initialize");
            return;
        }
        // Saved so switchCapturer can initialize a replacement delegate with the same arguments.
        this.context = context;
        this.textureHelper = surfaceTextureHelper;
        this.observer = capturerObserver;
        if (delegate != null) {
            delegate.initialize(context, surfaceTextureHelper, capturerObserver);

            if (delegate instanceof ListenerAware) {
                if (stateListener != null) {
                    ((ListenerAware) delegate).setListener(stateListener);
                }
            }
            if (delegate instanceof VideoCapturerBase) {
                if (eventsHandler != null || switchHandler != null) {
                    ((VideoCapturerBase) delegate).setHandlers(eventsHandler, switchHandler);
                }
            }
        }
        Trace.info("CameraXCapture", "initialize  end");
    }

    private void switchCapturer(IVideoCapturer.Type fromType, IVideoCapturer.Type toType, boolean capTexture) {
        Trace.info("CameraXCapture", "switch fromType:  " + fromType + " toType: " + toType);

        if (delegate != null) {
            try {
                // The old delegate's format is read before stopping it, so the replacement starts
                // with the same size and rate.
                config = (CaptureFormat) delegate.getCurrentConfig();
                delegate.stopCapture();
                delegate = null;
                // Cleared here so the initialize call below is not skipped as a duplicate.
                initialized.set(false);
                started.set(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (config != null) {
            width = config.width;
            height = config.height;
            frameRate = config.fpsRange.max / 1000;
        }

        // The new delegate uses the current useTexture; the capTexture argument is stored only
        // after the restart is posted, and switchRunnable passes useTexture for it.
        switch (toType) {
            case CAMERA1:
                delegate = new Camera1Capturer(external, useTexture);
                break;
            case CAMERA2:
                delegate = new Camera2Capturer(external, useTexture);
                break;
            default:
                delegate = new Camera1Capturer(external, useTexture);
                break;
        }
        // Wires the new delegate with the saved context, helper and observer and attaches
        // stateListener again.
        initialize(context, textureHelper, observer);

        handler.removeCallbacks(startRunnable);
        // Capture restarts after initDelayMs rather than here; any earlier pending restart is
        // dropped, so only one runs.
        handler.postDelayed(startRunnable, initDelayMs);

        // Updated last, so a later failure retries or falls back from the new type.
        currentType = toType;
        useTexture = capTexture;
    }

    @Override
    public Object getCurrentConfig() {
        if (delegate != null) {
            // Refreshed from the delegate when one exists; otherwise the last cached format is
            // returned, which is null before any start.
            config = (CaptureFormat) delegate.getCurrentConfig();
        }
        return config;
    }

    @Override
    public void startCapture(int width, int height, int frameRate) {
        Trace.info("CameraXCapture", "startCapture start");
        if (!initialized.get()) {
            throw new IllegalStateException("startCapture called in uninitialized state");
        }
        // A second start while running only warns; started is cleared by stop, by a failure report
        // or by a switch.
        if (started.getAndSet(true)) {
            Trace.warn("CameraXCapture", "Camera has already been started,pls stop camera before start camera again");
            return;
        }

        // Armed before the delegate starts, so a start that never reports an open still raises an
        // error after openTimeoutMs.
        handler.postDelayed(timeoutRunnable, openTimeoutMs);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;

        if (delegate != null) {
            delegate.startCapture(width, height, frameRate);
            config = (CaptureFormat) delegate.getCurrentConfig();
        }
        Trace.info("CameraXCapture", "startCapture end");
    }

    @Override
    public void stopCapture() throws InterruptedException {
        // Cancelled first so none of the three runnables fires against a stopped delegate. The cleared
        // initialized flag means initialize must be called again before the next startCapture.
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(switchRunnable);

        if (delegate != null) {
            delegate.stopCapture();
        }

        initialized.set(false);
        started.set(false);
    }

    @Override
    public void changeCaptureFormat(int width, int height, int frameRate) {
        // Stored so a later restart or switch reuses the new format, unless a config read from the
        // delegate overrides it.
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;

        if (delegate != null) {
            delegate.changeCaptureFormat(width, height, frameRate);
        }
    }

    @Override
    public void dispose() {
        // A retry or restart still queued would otherwise open a camera for a disposed capturer.
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(startRunnable);
        handler.removeCallbacks(switchRunnable);
        if (delegate != null) {
            delegate.dispose();
        }
    }

    @Override
    public IVideoCapturer.Type getType() {
        return delegate != null ? delegate.getType() : null;
    }


    @Override
    public void setZoom(int level) {

        if (delegate != null) {
            delegate.setZoom(level);
        }
    }

    @Override
    public int getCurrentZoom() {

        // -1 marks a missing delegate for the zoom, flash and camera switch calls.
        return delegate != null ? delegate.getCurrentZoom() : -1;
    }

    @Override
    public int getMaxZoom() {

        return delegate != null ? delegate.getMaxZoom() : -1;
    }

    @Override
    public int setFlash(boolean on) {

        return delegate != null ? delegate.setFlash(on) : -1;
    }

    @Override
    public int switchCamera() {

        return delegate != null ? delegate.switchCamera() : -1;
    }

    @Override
    public boolean hasMultipleCameras() {

        return delegate != null ? delegate.hasMultipleCameras() : false;
    }

    @Override
    public void setMeteringAreas(float x, float y) {

        if (delegate != null) {
            delegate.setMeteringAreas(x, y);
        }
    }

    @Override
    public void setFocusAreas(float x, float y) {

        if (delegate != null) {
            delegate.setFocusAreas(x, y);
        }
    }

    @Override
    public String getName() {
        // The delegate's name with _TEX or _BUF appended according to texture mode; null when
        // there is no delegate.
        return delegate != null ? delegate.getName() + (useTexture ? "_TEX" : "_BUF") : null;
    }

    // Camera2 needs API 21+ and must not be turned off by the config.
    private boolean supportsCamera2() {
        boolean supported = true;
        // When the key is stored, its value (default false) can only turn Camera2 off; the API
        // level is checked in both branches.
        if (ConfigStore.contains(ConfigKeys.DISABLE_CAMERA2)) {
            supported = !ConfigStore.getBoolean(ConfigKeys.DISABLE_CAMERA2, false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            supported = false;
        }
        return supported;
    }
}
