/*
 * Runs one Android Camera2 device as a video source and hands each frame to the observer, either
 * as an OES texture from the surface-texture helper or as an I420 copy of a YUV ImageReader image.
 * initialize binds the context, observer and a handler thread. startCapture then picks a camera by
 * facing preference, derives a supported capture format and opens the device. The device-open
 * callback builds the capture request and session, and the session-configured callback starts the
 * repeating request. Device callbacks, frame callbacks and most later work run on the camera
 * handler thread, which checkCameraThread enforces, while the started, cameraOpened and
 * switchingCamera flags gate calls arriving from other threads. Camera switches, format changes
 * and regaining the foreground all go through restartCapture, which tears down and reopens, and
 * stopCapture waits for the teardown before releasing the thread.
 */
package com.netease.nrtc.video.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.AndroidException;
import android.util.Range;
import android.view.Surface;

import com.netease.nrtc.base.IntSize;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.common.YuvHelper;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.utility.video.FrameDumper;
import com.netease.nrtc.video.capture.VideoCapturerBase;
import com.netease.nrtc.video.channel.ChannelTypes;
import com.netease.nrtc.video.frame.JavaI420Buffer;
import com.netease.nrtc.video.frame.TextureBufferImpl;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.render.RenderCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lint's API-level check is off for the whole class, and nothing here tests Build.VERSION before
 * using Camera2 classes; Build.VERSION is only logged.
 */
@SuppressLint("NewApi")
public class Camera2Capturer extends VideoCapturerBase implements VideoCapturerBase.ListenerAware {

    private static final String TAG = "Camera2Capturer";
    private CameraManager cameraManager;
    /**
     * Created only when the surface-texture helper has no handler to share; stopBackgroundThread
     * quits and joins it.
     */
    private HandlerThread backgroundThread;
    /**
     * Tells stopBackgroundThread whether it owns the thread and may quit it, or may only remove
     * its own queued work from a shared one.
     */
    private boolean usingOwnThread = false;
    /**
     * The single thread for device, session, capture and image callbacks and for every task sent
     * through postToCameraThread; checkCameraThread compares the current thread with this
     * handler's looper thread.
     */
    private Handler cameraHandler;
    /**
     * Filled on each startCapture from Camera2Helper and cycled through by switchToNextCamera.
     */
    private ArrayList<String> cameraIds;
    /**
     * Chosen by the facing scan in startCapture and advanced by switchToNextCamera;
     * openCameraDevice opens whatever id this holds when it runs.
     */
    private String cameraId;   // 使用的摄像头的 device ID
    private ImageReader imageReader;
    /**
     * The last raw request, before it is rounded to a supported format; changeCaptureFormat
     * compares against these three values to skip repeats, and captureConfig holds the rounded
     * result.
     */
    private int captureWidth = 0;
    private int captureHeight = 0;
    private int captureFrameRate = 0;
    /**
     * Set by the first startCapture and cleared in stopBackgroundThread; while it is false
     * postToCameraThread refuses every task.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    /**
     * True from onOpened until onClosed or onDisconnected; changeCaptureFormat restarts the device
     * only while it is set.
     */
    private final AtomicBoolean cameraOpened = new AtomicBoolean();
    /**
     * Mirrors the foreground state reported by foregroundListener; ERROR and NO_CAMERA2 events
     * reach stateListener only while it is true.
     */
    private final AtomicBoolean errorReportingEnabled = new AtomicBoolean();
    /**
     * Raised when the device is disconnected or blocked by policy, and cleared by
     * foregroundListener, which then restarts capture once.
     */
    private final AtomicBoolean cameraPolicyBlocked = new AtomicBoolean();
    private CameraDevice cameraDevice;      // 摄像头
    private CameraCharacteristics cameraCharacteristics;    // 指定摄像头的属性
    private CameraCaptureSession captureSession;    // 摄像头捕获会话
    /**
     * Receives started and stopped notices and every captured frame from both frame paths.
     */
    private IVideoCapturer.VideoCapturerObserver capturerObserver;
    /**
     * A new builder is made from TEMPLATE_RECORD for each session, so zoom, flash and metering
     * settings applied to it last only until the next restart.
     */
    private CaptureRequest.Builder requestBuilder;     // 预览请求 Builder
    private Surface previewSurface; // 预览用的 Surface
    /**
     * In degrees; becomes the rotation of every VideoFrame and picks the front-camera transform in
     * the texture path.
     */
    private int sensorOrientation;
    /**
     * Sensor pixel rectangle of the current camera; setZoom computes its crop rectangle in these
     * coordinates.
     */
    private Rect activeArraySize;
    /**
     * Zoom ratios in percent, indexed by zoom level; rebuilt for each session and null when the
     * reported maximum digital zoom is below 1.
     */
    private ArrayList<Float> zoomRatios;
    /**
     * Index of the last entry in zoomRatios; 99 with the 100-entry list configureZoomLevels
     * builds.
     */
    private int maxZoom;
    /**
     * Updated only after a zoom request is accepted, and reset to 0 when capture resources are
     * released.
     */
    private int currentZoom;
    private VideoCapturerBase.VideoCapturerListener stateListener;

    /**
     * Guards switchingCamera; both frame paths and switchCamera check the flag under this lock.
     */
    private final Object switchLock = new Object();
    /**
     * While true, switchCamera ignores further requests and both frame paths drop incoming frames;
     * it is cleared after the restart task finishes, or on any failure path of switchCamera.
     */
    private volatile boolean switchingCamera = false;

    /**
     * The supported size and scaled fps range chosen by updateCaptureFormat; it sizes the
     * ImageReader or texture, sets the auto-exposure fps range and is what getCurrentConfig
     * returns.
     */
    private CaptureFormat captureConfig;

    /**
     * Opened on the first dumped frame and closed in stopCapture, both only while
     * EngineConfig.debugDumpEnabled is set.
     */
    private FileChannel rawDumpChannel = null;
    private FrameDumper yuvDumper = null;

    // 帧率单位换算系数，帧率范围的值除以它得到实际帧率
    private int fpsUnitFactor = 1000;
    /**
     * Replaced by a fresh reporter on every session start and released on stop; each delivered
     * frame is counted through frameCaptured.
     */
    private CaptureStatsReporter statsTracker;
    /**
     * Seeded from preferFrontCamera in initialize, then set from LENS_FACING of the camera
     * actually chosen; it picks the texture transform and is passed to the observer with each
     * frame.
     */
    private boolean isFrontCamera = true;
    /**
     * Cleared at the end of a successful stopCapture, so a stopped capturer needs initialize again
     * before startCapture will run instead of throwing.
     */
    private boolean initialized = false;
    /**
     * Reset by every openCameraDevice, so onFirstFrameAvailable fires once per device open,
     * including after a switch or restart.
     */
    private boolean firstFrameReported = false;

    /**
     * Built lazily from the current characteristics on the first metering or focus call and
     * dropped in releaseCaptureResources, so after a switch it is rebuilt for the new camera.
     */
    private CoordinateTransformer meteringHelper = null;

    /**
     * captureToTexture decides in createCaptureSession whether frames come through the
     * SurfaceTexture or an ImageReader.
     */
    public Camera2Capturer(boolean external, boolean captureToTexture) {
        super(external, captureToTexture);
    }

    /**
     * Called once per delivered frame; records a capture duration and the same timestamp as an
     * sdk_send value twice, once for the High and once for the Base channel video type.
     */
    private void reportSendDuration(long timestampMs) {
        com.netease.nrtc.profile.ProfileReporter.getInstance().recordDuration("duration", "capture_duration", "", 0);
        com.netease.nrtc.profile.ProfileReporter.getInstance().recordValue("summary", "sdk_send",
            String.valueOf(ChannelTypes.ChannelType.High.videoType()), String.valueOf(timestampMs), 0);
        com.netease.nrtc.profile.ProfileReporter.getInstance().recordValue("summary", "sdk_send",
            String.valueOf(ChannelTypes.ChannelType.Base.videoType()), String.valueOf(timestampMs), 0);
    }

    /**
     * Returns false when there is no CameraManager, when reading characteristics throws, or when
     * the level is LEGACY or not one of the five listed; LIMITED, FULL, LEVEL_3 and EXTERNAL pass.
     * CameraAccessException is an AndroidException, so access failures land in the catch.
     */
    public boolean isHardwareLevelSupported(final String cId) {
        boolean ret = true;
        if (cameraManager == null) {
            Trace.error(TAG, "CameraManager is null");
            ret = false;
        } else {
            try {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cId);
                // The Integer key value is unboxed into an int here.
                int deviceLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                String camera2LevelDesc = "Unknown";
                switch (deviceLevel) {
                    case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                        camera2LevelDesc = "LEGACY:device has very limited capabilities";
                        ret = false;
                        break;
                    case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                        camera2LevelDesc =
                            "LIMITED:device represents the baseline feature set";
                        break;
                    case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                        camera2LevelDesc =
                            "FULL:device is capable of supporting advanced imaging applications.";
                        break;
                    case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                        camera2LevelDesc =
                            "LEVEL_3:device is capable of YUV reprocessing and RAW data capture,"
                                + "in addition to FULL-Level";
                        break;
                    case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
                        camera2LevelDesc =
                            "EXTERNAL:device identical to a LIMITED level device,"
                                + "which is backed by an external camera";
                        break;
                    // Any level not named above fails the check, but is logged as Unknown.
                    default:
                        ret = false;
                        break;
                }
                Trace.info(TAG, "android sdk version:" + Build.VERSION.SDK_INT + " Camera2 support level:" + camera2LevelDesc);
            } catch (AndroidException e) {
                Trace.error(TAG, "Camera access exception: " + e);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Only the first call after construction or after a stop takes effect; repeats are logged and
     * ignored while initialized is set.
     */
    @Override
    public void initialize(
        Context context,
        SurfaceTextureHelper surfaceTextureHelper,
        IVideoCapturer.VideoCapturerObserver capturerObserver
    ) {
        Trace.info(TAG, "initialize start");
        if (initialized) {
            Trace.warn(TAG, "duplicate initialize");
            return;
        }
        this.context = context;
        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        // Must be stored before setupHandler runs, because setupHandler takes this helper's
        // handler when it has one.
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.capturerObserver = capturerObserver;
        this.isFrontCamera = preferFrontCamera;

        // setup handler thread
        setupHandler();
        initialized = true;
        Trace.info(TAG, "initialize end");
    }

    /**
     * Throws when not initialized. Because started is set before any work, an early return here
     * still leaves it true, and only stopCapture clears it again; a second call while started only
     * logs.
     */
    @Override
    public void startCapture(int width, int height, int framerate) {
        Trace.info(TAG, "startCapture");
        if (!initialized) {
            throw new IllegalStateException("startCapture called in uninitialized state");
        }
        if (!started.getAndSet(true)) {
            // CameraCharacteristics 设备属性
            cameraIds = Camera2Helper.getCameraIds(cameraManager);
            if (cameraIds == null) {
                Trace.error(TAG, "no Camera DeivceId got");
                return;
            }
            // The loop stops at the first camera whose facing matches the preference. If none
            // matches, cameraId, cameraCharacteristics and isFrontCamera are left at the last id in
            // the list.
            for (String id : cameraIds) {
                // Assigned on every pass, so an early return from the catch below leaves cameraId
                // at the id whose characteristics failed.
                cameraId = id;
                try {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                } catch (CameraAccessException | IllegalArgumentException e) {
                    Trace.error(TAG, "CameraManager getCameraCharacteristics exception " + e);
                    return;
                }
                // Unboxed through equals below, so the facing key must be present for each camera
                // scanned.
                Integer deviceFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                isFrontCamera = deviceFacing.equals(CameraCharacteristics.LENS_FACING_FRONT);
                /** Front 0  Back 1  External 2
                 *
                 */
                if (preferFrontCamera) {
                    if (deviceFacing.equals(CameraCharacteristics.LENS_FACING_FRONT)) {
                        isFrontCamera = true;
                        break;
                    }
                } else if (!deviceFacing.equals(CameraCharacteristics.LENS_FACING_FRONT)) {
                    isFrontCamera = false;
                    break;
                }
            }
            // Read from whichever camera the scan settled on.
            sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            activeArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // Needs cameraCharacteristics from the scan, so it runs after the loop. A false result
            // is ignored here; captureConfig then keeps its earlier value and the surface setup
            // falls back to a 640 by 480 default if it is null.
            updateCaptureFormat(width, height, framerate);
            // Registered first: it tells errorReportingEnabled the foreground state at once.
            com.netease.nrtc.monitor.ForegroundMonitor.getInstance().addListener(foregroundListener);
            // The Camera1 fallback is reported only when a listener is set and the app is in the
            // foreground; otherwise the device is opened even when the hardware-level check
            // failed.
            if (!isHardwareLevelSupported(cameraId) && stateListener != null && errorReportingEnabled.get()) {
                // we are running on a old device which does not support camera 2 API,
                // so we had better use camera 1 as a working fallback.
                stateListener.onEvent(VideoCapturerBase.CapturerEvent.NO_CAMERA2,
                    "Camera2 support level is not satisfied, use Camera1");
                return;
            }
            // Called on the caller's thread; the open result arrives later through
            // deviceStateCallback on cameraHandler.
            openCameraDevice();
            Trace.info(TAG, "startCapture end");
        } else {
            Trace.error(TAG, "Camera has already been started,pls stop camera before start camera again");
        }
    }

    /**
     * Returns 0 when a switch is already running or the restart was posted, and -1 when there is
     * no other camera or the post fails. The restart, the switchHandler callback and clearing the
     * flag all run later on the camera thread.
     */
    @Override
    public int switchCamera() {
        Trace.info(TAG, "switchCamera");

        synchronized (switchLock) {
            if (switchingCamera == true) {
                Trace.warn(TAG, "Ignoring camera switch request.");
                return 0;
            }
            // From here until the posted task ends, both frame paths drop frames, so the old
            // camera's last frames never reach the observer.
            switchingCamera = true;
        }

        // The camera id is advanced only once the switch lock is won, so an ignored duplicate
        // leaves cameraId and cameraCharacteristics on the device being opened.
        if (!switchToNextCamera()) {
            Trace.error(TAG, "switchCameraId failed ");
            synchronized (switchLock) {
                switchingCamera = false;
            }
            return -1;
        }
        // 重启前 计算重启参数
        if (captureConfig != null) {
            // The new camera searches near the size previously chosen, not the originally
            // requested one: a request of 1280 by 720 rounded to 1280 by 960 on the first camera
            // makes the second camera look near 1280 by 960, with the raw requested frame rate.
            updateCaptureFormat(captureConfig.width, captureConfig.height, captureFrameRate);
        }

        // 重启拍摄
        boolean success = postToCameraThread(() -> {
            restartCapture();
            if (switchHandler != null) {
                switchHandler.onCameraSwitchDone(isFrontCamera);
            }

            synchronized (switchLock) {
                switchingCamera = false;
            }
        });

        // The post fails when capture is not started or the handler is gone.
        if (!success) {
            Trace.info(TAG, "switchCamera err , may stopped");
            if (switchHandler != null) {
                switchHandler.onCameraSwitchError("post Message to camera thread failed");
            }
            synchronized (switchLock) {
                switchingCamera = false;
            }
            return -1;
        }
        Trace.info(TAG, "switchCamera end");
        return 0;
    }

    /**
     * Posts the teardown and waits up to three seconds; a timeout is reported but the stop still
     * completes. When the post fails nothing else runs, so initialized stays true and the
     * foreground listener stays registered.
     */
    @Override
    public void stopCapture() throws InterruptedException {
        Trace.info(TAG, "stopCapture");
        // Counted down by the camera thread once releaseCaptureResources returns, which lets this
        // thread know the device is closed.
        CountDownLatch barrier = new CountDownLatch(1);
        boolean success = postToCameraThread(() -> {
            releaseCaptureResources();
            barrier.countDown();
        });
        if (!success) {
            Trace.error(TAG, "Camera stop err , already stop");
        } else {
            // Waiting here first keeps the teardown running before stopBackgroundThread quits or
            // clears the handler.
            if (!barrier.await(3000L, TimeUnit.MILLISECONDS)) {
                Trace.error(TAG, "Camera stop timeout");
                if (eventsHandler != null) {
                    eventsHandler.onCameraError("Camera stop timeout");
                }
            }
            // Also clears started, so any later postToCameraThread call is rejected.
            stopBackgroundThread();
            if (EngineConfig.debugDumpEnabled) {
                try {
                    if (rawDumpChannel != null) {
                        rawDumpChannel.close();
                    }
                    if (yuvDumper != null) {
                        yuvDumper.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // 移除 capturer 的统计回调
            onCameraStopped();
            com.netease.nrtc.monitor.ForegroundMonitor.getInstance().removeListener(foregroundListener);
            // Requires initialize before the next startCapture.
            initialized = false;
            Trace.info(TAG, "stopCapture end");
        }
    }

    /**
     * Needs characteristics from a prior startCapture. A request equal to the last raw request is
     * skipped; otherwise the format is recomputed and the device restarted only if it is open, and
     * a closed device picks up the new captureConfig on its next open.
     */
    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        Trace.info(TAG, "changeCaptureFormat width: " + width + " height: " + height + " frameRate: " + framerate);
        if (cameraCharacteristics == null) {
            Trace.error(TAG, "Characteristics is not created");
            return;
        }
        // The comparison is against the raw request, so asking for 640, 480, 15 twice skips the
        // second call even if the first was rounded to another size.
        if (captureWidth == width && captureHeight == height && captureFrameRate == framerate) {
            Trace.warn(TAG, "same format already set to camera device");
            return;
        }
        // The raw values are stored even when this returns false, so repeating the same request
        // afterwards is skipped by the check above.
        boolean success = updateCaptureFormat(width, height, framerate);
        // 摄像头必须开启，才能成功启动设备
        if (success && cameraOpened.get()) {
            // Runs restartCapture on the camera thread, which closes the device and reopens it
            // with the new captureConfig.
            if (!postToCameraThread(() -> {
                restartCapture();
            })) {
                Trace.error(TAG, "post restartCaptureInternal failed ");
            }
        }
        Trace.info(TAG, "changeCaptureFormat end ");
    }

    @Override
    public IVideoCapturer.Type getType() {
        return IVideoCapturer.Type.CAMERA2;
    }

    /**
     * zoomLevel must lie between 0 and maxZoom; a negative value throws here, on the caller's
     * thread. Nothing happens when no session exists yet.
     */
    @Override
    public void setZoom(final int zoomLevel) {
        if (zoomLevel < 0) {
            throw new RuntimeException();
        }
        postToCameraThread(() -> {
            if (captureSession == null) {
                return;
            }
            // Ratios are stored in percent, so an entry of 200 becomes a factor of 2.0.
            float ratio = zoomRatios.get(zoomLevel) / 100f;
            // Half the crop size: for a 4000 by 3000 active array at ratio 2.0, cropW is 1000 and
            // cropH is 750, giving the centered rectangle 1000, 750, 3000, 2250, half the width
            // and height; ratio 1.0 gives the whole array.
            int cropW = (int) (activeArraySize.width() / (2.0 * ratio));
            int cropH = (int) (activeArraySize.height() / (2.0 * ratio));
            Rect zoomArea = new Rect(activeArraySize.width() / 2 - cropW, activeArraySize.height() / 2 - cropH,
                activeArraySize.width() / 2 + cropW, activeArraySize.height() / 2 + cropH);
            requestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomArea);
            try {
                applyRepeatingRequest();
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                Trace.error(TAG, "setZoom failed: " + e.getMessage());
                return;
            }
            // Reached only after the session accepted the new request.
            currentZoom = zoomLevel;
        });
    }

    @Override
    public int getCurrentZoom() {
        return currentZoom;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Returns 2 when the camera reports no flash or no characteristics exist yet, 1 when the task
     * could not be posted, and 0 once posted; a failure applying the request later is only
     * printed.
     */
    @Override
    public int setFlash(boolean enable) {
        boolean hasFlash = false;
        if (cameraCharacteristics != null) {
            // FLASH_INFO_AVAILABLE is a Boolean unboxed into this primitive.
            hasFlash = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        }
        if (!hasFlash) {
            return 2;
        }

        // FLASH_MODE_TORCH keeps the flash lit on every frame of the repeating request until it is
        // set back to OFF.
        boolean success = postToCameraThread(() -> {
            try {
                if (enable) {
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                } else {
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                }
                applyRepeatingRequest();
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        });
        if (success) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Counts every id the CameraManager lists, not the cameraIds list this capturer cycles
     * through.
     */
    @Override
    public boolean hasMultipleCameras() {
        try {
            if (cameraManager != null) {
                return cameraManager.getCameraIdList().length > 1;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The rectangle is computed on the caller's thread with a 300 size and weight 500, then
     * applied on the camera thread, which also sets autofocus mode to AUTO and keeps the region in
     * the builder for later requests.
     */
    @Override
    public void setMeteringAreas(float x, float y) {
        if (meteringHelper == null) {
            meteringHelper = new CoordinateTransformer(cameraCharacteristics, context);
        }
        meteringHelper.setFocusAreaSize(300);
        // 使用x，y值创建一个 RectF， 表示测光区域。
        RectF flatMeteringArea = meteringHelper.computeFocusArea(x, y);
        Rect meteringArea = meteringHelper.toSensorRect(flatMeteringArea);
        // Weight 500 sits inside the 0 to METERING_WEIGHT_MAX range MeteringRectangle accepts,
        // below the weight setFocusAreas uses.
        final MeteringRectangle meteringRectangle = new MeteringRectangle(meteringArea, 500);
        postToCameraThread(() -> {
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[] {meteringRectangle});
            try {
                applyRepeatingRequest();
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        });
    }


    /**
     * Uses a smaller 200 size and the maximum weight, and starts an autofocus scan over that
     * region.
     */
    @Override
    public void setFocusAreas(float x, float y) {
        if (meteringHelper == null) {
            meteringHelper = new CoordinateTransformer(cameraCharacteristics, context);
        }
        meteringHelper.setFocusAreaSize(200);
        RectF flatMeteringArea = meteringHelper.computeFocusArea(x, y);
        Rect meteringArea = meteringHelper.toSensorRect(flatMeteringArea);
        postToCameraThread(() -> {
            final MeteringRectangle meteringRectangle = new MeteringRectangle(
                meteringArea, MeteringRectangle.METERING_WEIGHT_MAX);
            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[] {meteringRectangle});
            // START is sent with this request; afterwards the builder is set back to IDLE, so
            // requests built from it later carry IDLE unless a new focus call sets START again.
            requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            try {
                applyRepeatingRequest();
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                return;
            }
        });
    }

    /**
     * Called from the session-configured callback, so every restart or switch replaces the stats
     * reporter with a new one and tells the observer whether the session started.
     */
    private void onCameraStarted(boolean start) {
        if (statsTracker != null) {
            statsTracker.release();
        }
        if (eventsHandler != null) {
            statsTracker = new CaptureStatsReporter(eventsHandler);// 设置当前 camera 的统计回调（帧率统计）
        }
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(start);
        }
    }

    /**
     * Releases the stats reporter and tells the observer capture stopped; stopCapture calls it
     * after the device is closed.
     */
    private void onCameraStopped() {
        if (statsTracker != null) {
            statsTracker.release();
            statsTracker = null;
        }
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
    }

    /**
     * Resets the first-frame flag, then asks the manager to open cameraId with callbacks on
     * cameraHandler. Permission and access failures are reported at once; all other results arrive
     * through deviceStateCallback.
     */
    private void openCameraDevice() {
        try {
            firstFrameReported = false;
            Trace.info(TAG, "startCaptureInternal isFrontCamera: " + isFrontCamera + " CameraOrientation: " + sensorOrientation);
            cameraManager.openCamera(cameraId, deviceStateCallback, cameraHandler);
        } catch (SecurityException | CameraAccessException e) {
            e.printStackTrace();
            if (eventsHandler != null) {
                eventsHandler.onCameraError("Camera2 openCamera failed");
            }
        }
    }

    /**
     * Must run on the camera thread; a full teardown followed by an open of the current cameraId
     * with the current captureConfig.
     */
    private void restartCapture() {
        Trace.info(TAG, "restartCaptureInternal ");
        checkCameraThread();
        releaseCaptureResources();
        openCameraDevice();
        Trace.info(TAG, "restartCaptureInternal end");
    }


    /**
     * Camera-thread only. Stops and closes the session, closes the device, then detaches and
     * closes the reader, releases the surface, hands back any held texture frame and stops
     * listening, drops the metering helper and resets the zoom level. closing the device later
     * fires onClosed, which clears cameraOpened.
     */
    private void releaseCaptureResources() {
        Trace.info(TAG, "stopCaptureInternal ");
        checkCameraThread();
        try {
            // stopRepeating can throw once the session or device is already closed; the error is
            // only printed because the session is closed next either way.
            if (captureSession != null) {
                captureSession.stopRepeating();
            }
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            // Detaching first keeps images still queued on the handler from reaching imageListener
            // after the reader closes.
            imageReader.setOnImageAvailableListener(null, null);
            imageReader.close();
            imageReader = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (surfaceTextureHelper != null) {
            // Any frame still held is handed back before listening stops.
            surfaceTextureHelper.returnTextureFrame();
            surfaceTextureHelper.stopListening();
        }
        if (meteringHelper != null) {
            meteringHelper = null;
        }
        currentZoom = 0;
        Trace.info(TAG, "stopCaptureInternal end");
    }

    /**
     * Moves to the next id in the list, wrapping around, and reloads orientation, active array and
     * facing for it. With fewer than two cameras it reports an error and returns false, leaving
     * the current camera unchanged.
     */
    private boolean switchToNextCamera() {
        try {
            if (cameraIds != null && cameraIds.size() < 2) {
                Trace.error(TAG, "can not switch Camera, CameraDevices Num:" + cameraIds.size());
                if (switchHandler != null) {
                    switchHandler.onCameraSwitchError("No camera to switch to.");
                }
                return false;
            }
            int curIndex = cameraIds.indexOf(cameraId);
            // With ids a, b, c and the current one at index 2, newIndex is 0; an id missing from
            // the list gives indexOf of -1, so the switch lands on index 0.
            int newIndex = (curIndex + 1) % cameraIds.size();
            cameraId = cameraIds.get(newIndex);
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            Trace.info(TAG, "switch to Camera ID:" + cameraId
                + " mCameraDeviceIds size: " + cameraIds.size());
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        }
        // Read after the try so a failure above returns before any of these fields change.
        sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        activeArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Integer deviceFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        if (deviceFacing.equals(CameraCharacteristics.LENS_FACING_FRONT)) {
            isFrontCamera = true;
        } else {
            isFrontCamera = false;
        }
        return true;
    }

    @Override
    public Object getCurrentConfig() {
        return captureConfig;
    }

    /**
     * Stores the raw request first, then rounds it to the nearest supported fps range and size of
     * the current camera. Returns false, keeping the previous captureConfig, when either list is
     * empty.
     */
    private boolean updateCaptureFormat(int width, int height, int framerate) {
        // Update the capture format parameters.
        captureWidth = width;
        captureHeight = height;
        captureFrameRate = framerate;
        // Determine the fps unit factor of the reported ranges.
        Range<Integer>[] supportedFpsRanges =
            cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        // The factor comes from the reported ranges, and createCaptureSession divides by it to
        // convert the chosen range back into device units.
        this.fpsUnitFactor = Camera2Helper.getFpsUnitFactor(supportedFpsRanges);
        // Get all the available fps ranges and scale them by the fps unit factor.
        List<CaptureFormat.FpsRange> frameRateRanges =
            Camera2Helper.scaleFpsRanges(supportedFpsRanges, fpsUnitFactor);

        Trace.info(TAG, "supported framerateRanges: " + frameRateRanges);
        // Find the best preview size for the capture format.
        List supportedSizes = Camera2Helper.getSupportedSizes(cameraCharacteristics);

        Trace.info(TAG, "supported preview sizes: " + supportedSizes);
        // Both lists are needed to build a format, so either one empty ends the search.
        if (frameRateRanges.isEmpty() || supportedSizes.isEmpty()) {
            Trace.error(TAG, "No supported capture formats.");
            return false;
        } else {
            // Find the best frame rate range.
            CaptureFormat.FpsRange frameRateRange =
                CameraUtils.findNearestFormat(frameRateRanges, captureFrameRate);
            // Find the best preview size.
            final IntSize captureSize = CameraUtils.findNearestSize(supportedSizes, width, height);
            // create capture format  Camera2 format is supposed to work in YUV 420.
            captureConfig = new CaptureFormat("Camera2", captureSize.getWidth(),
                captureSize.getHeight(), frameRateRange);
            Trace.info(TAG, "set captureFormat to width: " + captureConfig.width + " height: "
                + captureConfig.height + " fps: " + captureConfig.fpsRange.toString());
        }
        return true;
    }

    // 配置预览 request 相关参数
    private void configureDefaultRequest() {
        // AutoMode Controls
        requestBuilder.set(
            CaptureRequest.CONTROL_MODE,
            CaptureRequest.CONTROL_MODE_AUTO);

        // Runs on every configured session, so each restart or switch starts from auto mode, fresh
        // stabilization settings and a zoom list for the current camera.
        configureStabilization();
        configureZoomLevels();
    }

    /**
     * Prefers optical stabilization and turns video stabilization off with it; otherwise it uses
     * video stabilization with optical off; otherwise it leaves both unset. The first match found
     * ends the method.
     */
    private void configureStabilization() {
        // Try optical stabilization first.
        int[] availableOpticalStabilization =
            cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        // The optical list may be absent, so it is checked for null before scanning.
        if (availableOpticalStabilization != null) {
            for (int mode : availableOpticalStabilization) {
                if (mode == CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON) {
                    requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                    Trace.info(TAG, "Using optical stabilization.");
                    return;
                }
            }
        }

        // If no optical mode is available, try software.
        int[] stabilizationModes =
            cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        // Reached only when no optical mode was found.
        for (int mode : stabilizationModes) {
            if (mode == CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
                requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                    CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                    CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                Trace.info(TAG, "Using video stabilization.");
                return;
            }
        }
        Trace.warn(TAG, "Stabilization not available.");
    }


    /**
     * Builds 100 zoom levels: level 0 is 100 percent, levels 1 to 98 climb in equal steps, and
     * level 99 is the camera's maximum; for a maximum of 4.0 the step is 3, so level 98 is 394 and
     * level 99 is 400.
     */
    private void configureZoomLevels() {
        float mMax = cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (mMax >= 1.0f) {
            // Equals the maximum minus one, so a maximum of exactly 1.0 gives a step of 0 and
            // every level is 100 percent.
            float mStep = (mMax * 100 - 100) / 100.0f;
            zoomRatios = new ArrayList<>();
            zoomRatios.add(100.0f);
            for (int i = 1; i < 99; i++) {
                zoomRatios.add(100.0f + i * mStep);
            }
            zoomRatios.add(mMax * 100);
            // Left unchanged when the maximum is below 1.0 and zoomRatios is null.
            maxZoom = zoomRatios.size() - 1;
        } else {
            zoomRatios = null;
        }
    }

    /**
     * Builds the builder's current settings into a request and replaces the session's repeating
     * request with it; per-frame failures then arrive on captureCallback through cameraHandler.
     */
    private void applyRepeatingRequest()
        throws CameraAccessException, IllegalStateException, IllegalArgumentException {
        captureSession.setRepeatingRequest(requestBuilder.build(),
            captureCallback, cameraHandler);
    }

    /**
     * Sharing the helper's handler puts camera callbacks and texture frames on one thread; without
     * one, a private thread is started and owned here.
     */
    private void setupHandler() {
        if (surfaceTextureHelper != null && surfaceTextureHelper.getHandler() != null) {
            cameraHandler = surfaceTextureHelper.getHandler();
            usingOwnThread = false;
        } else {
            Trace.error(TAG, "failed to get handler from SurfaceTextureHelper");
            backgroundThread = new HandlerThread("Camera2Background");
            backgroundThread.start();
            cameraHandler = new Handler(backgroundThread.getLooper());
            usingOwnThread = true;
        }
    }

    private void stopBackgroundThread() {
        // Cleared before the thread is stopped, so postToCameraThread rejects new tasks from this
        // point.
        started.set(false);
        if (usingOwnThread && backgroundThread != null) {
            // quitSafely lets messages already due run before the looper exits, and join waits for
            // the thread to finish.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join();
                backgroundThread = null;
                cameraHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        } else {
            // The shared thread keeps running; only callbacks and messages whose token is this
            // capturer are removed.
            Trace.info(TAG, "remove all callbacks and messages from camera thread");
            // 叫 surfaceHelper 去除 Handler 事件
            cameraHandler.removeCallbacksAndMessages(this);
        }
    }

    /**
     * Camera2 开启摄像头时的回调
     */
    private final CameraDevice.StateCallback deviceStateCallback =
        new CameraDevice.StateCallback() {

            // The device is stored and session creation starts before cameraOpened is set, and the
            // session itself is configured later through sessionStateCallback.
            @Override
            public void onOpened(CameraDevice camera) {
                checkCameraThread();
                Trace.info(TAG, "Camera2 onOpened");
                if (camera != null) {
                    cameraDevice = camera;
                    // 获取指定摄像头设备的摄像头捕获会话管理者
                    createCaptureSession();
                    cameraOpened.set(true);
                    if (stateListener != null) {
                        stateListener.onCameraOpened();
                    }
                    if (eventsHandler != null) {
                        eventsHandler.onCameraOpening(cameraId);
                    }
                }
            }

            // Fires after the device is closed, which includes the close in
            // releaseCaptureResources and the ones in onDisconnected and onError.
            @Override
            public void onClosed(CameraDevice camera) {
                checkCameraThread();
                Trace.info(TAG, "Camera2 onClosed");
                cameraOpened.set(false);
                if (eventsHandler != null) {
                    eventsHandler.onCameraClosed();
                }
                super.onClosed(camera);
            }

            // The device is closed and marked blocked, so foregroundListener restarts capture the
            // next time the app returns to the foreground.
            @Override
            public void onDisconnected(CameraDevice camera) {
                checkCameraThread();
                Trace.info(TAG, "Camera2 onDisconnected");
                if (eventsHandler != null) {
                    eventsHandler.onCameraClosed();
                }
                if (camera != null) {
                    camera.close();
                    cameraDevice = null;
                }
                cameraOpened.set(false);
                cameraPolicyBlocked.set(true);
            }

            // Closes the device and reports the error; cameraOpened is cleared later by onClosed
            // once the close completes. The blocked flag is raised only for the policy case inside
            // errorMessage.
            @Override
            public void onError(CameraDevice camera, int errorCode) {
                checkCameraThread();
                RuntimeException message =
                    new RuntimeException(errorMessage(errorCode));
                Trace.error(TAG, message.getMessage());
                if (camera != null) {
                    camera.close();
                    cameraDevice = null;
                    if (eventsHandler != null) {
                        eventsHandler.onCameraError(message.getMessage());
                    }
                    if (stateListener != null && errorReportingEnabled.get()) {
                        stateListener.onEvent(VideoCapturerBase.CapturerEvent.ERROR, message.getMessage());
                    }
                }
            }

            // Apart from building the text, the policy case raises cameraPolicyBlocked, so that
            // error is retried on the next return to the foreground.
            private String errorMessage(int errorCode) {
                switch (errorCode) {
                    case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                        return "Camera device has encountered a fatal error.";
                    case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                        cameraPolicyBlocked.set(true);
                        return "Camera device could not be opened due to a device policy.";
                    case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                        return "Camera device is in use already.";
                    case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                        return "Camera service has encountered a fatal error.";
                    case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                        return "Camera device could not be opened because"
                            + " there are too many other open camera devices.";
                    default:
                        return "Unknown camera error: " + errorCode;
                }
            }
        };

    // 创建预览请求
    private void createCaptureSession() {
        // Starts from TEMPLATE_RECORD for each opened device, points it at either the texture
        // surface or the ImageReader surface and sets the frame rate; creating the session is
        // asynchronous and reports through sessionStateCallback.
        try {
            requestBuilder =
                cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            if (captureToTexture) {
                try {
                    setupTextureSurface();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Exceptions from texture setup are only printed, so this surface is still created
                // from the helper's SurfaceTexture.
                previewSurface = new Surface(surfaceTextureHelper.getSurfaceTexture());
            } else {
                setupImageReader();
                previewSurface = imageReader.getSurface();
            }
            // The single output target; createCaptureSession below lists the same surface.
            requestBuilder.addTarget(previewSurface);
            // The selected range is stored in the scaled unit, so dividing by fpsUnitFactor gives
            // back the frame rate the device expects; fpsUnitFactor of 1000 turns a stored 30000
            // into 30.
            requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                new Range<>(captureConfig.fpsRange.min / fpsUnitFactor,
                    captureConfig.fpsRange.max / fpsUnitFactor));
            // The session is configured only for this one surface, so requests must not target any
            // other.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface),
                sessionStateCallback, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the texture size to the capture format and registers the per-frame callback, which
     * wraps each OES texture in a VideoFrame and hands it to the observer. Nothing is registered
     * when the helper is null.
     */
    private void setupTextureSurface() {
        if (surfaceTextureHelper == null) {
            Trace.error(TAG, "SurfaceTextureHelper is null");
        } else {
            if (captureConfig == null) {
                Trace.error(TAG, "capture config not set, will use default "
                    + "capture config for SurfaceTexture");
                // A 640 by 480 default with range arguments 0 and 30, used when no capture format
                // was chosen.
                captureConfig = new CaptureFormat("Camera2", 640, 480, 0, 30);
            }
            surfaceTextureHelper.setTextureSize(captureConfig.width, captureConfig.height);
            surfaceTextureHelper.startListening((textureId, transformMatrix, timestampNs) -> {
                // beginFrame comes before the switch check, so a dropped frame is still handed
                // back with returnTextureFrame and does not stay held.
                surfaceTextureHelper.beginFrame();
                synchronized (switchLock) {
                    if (switchingCamera == true) {
                        surfaceTextureHelper.returnTextureFrame();
                        Trace.warn(TAG, "Texture : camera is switching ");
                        return;
                    }
                }
                // firstFrameReported is reset by each device open, so this fires once per open.
                if (eventsHandler != null && !firstFrameReported) {
                    // 上报首帧
                    eventsHandler.onFirstFrameAvailable();
                    firstFrameReported = true;
                }

                Matrix matrix = RenderCommon.toAndroidMatrix(transformMatrix);
                final TextureBufferImpl croppedBuffer = new TextureBufferImpl(captureConfig.width,
                    captureConfig.height, VideoFrame.TextureBuffer.Type.OES, textureId,
                    matrix, surfaceTextureHelper, new Runnable() {
                    @Override
                    public void run() {
                        surfaceTextureHelper.returnTextureFrame();
                    }
                });

                VideoFrame.TextureBuffer fixedBuffer;
                // Each buffer is rotated by -90 degrees; front cameras also get one mirror flag,
                // chosen by whether the sensor is mounted at 270 degrees, and back cameras get
                // none.
                if (isFrontCamera) {
                    if (sensorOrientation % 360 == 270) {
                        fixedBuffer = TextureBufferImpl.transform(croppedBuffer, true, false, -90);
                    } else {
                        fixedBuffer = TextureBufferImpl.transform(croppedBuffer, false, true, -90);
                    }
                } else {
                    fixedBuffer = TextureBufferImpl.transform(croppedBuffer, false, false, -90);
                }

                // The frame time is the elapsedRealtime clock at delivery, not the camera's own
                // timestamp.
                final VideoFrame videoFrame = new VideoFrame(
                    fixedBuffer,
                    sensorOrientation,
                    SystemClock.elapsedRealtime());
                reportSendDuration(videoFrame.getTimestampMs());
                if (statsTracker != null) {
                    statsTracker.frameCaptured();
                }
                if (capturerObserver != null) {
                    // The frame rate is the upper end of the scaled range divided by 1000, so a
                    // stored maximum of 30000 is reported as 30.
                    capturerObserver.onFrameCaptured(videoFrame, captureConfig.fpsRange.max / 1000, isFrontCamera);
                }
                // The capturer drops its own references right after the observer returns.
                croppedBuffer.release();
                videoFrame.release();

            });
        }
    }

    /**
     * Camera-thread only. Two buffers let the camera fill one image while the other is being read;
     * frames arrive through imageListener on cameraHandler.
     */
    private void setupImageReader() {
        checkCameraThread();
        if (captureConfig == null) {
            Trace.error(TAG, "capture config not set, will use default "
                + "capture config for ImageReader");
            captureConfig = new CaptureFormat("Camera2", 640, 480, 0, 30);
        }

        imageReader = ImageReader.newInstance(captureConfig.width, captureConfig.height,
            ImageFormat.YUV_420_888, 2);
        if (imageReader == null) {
            Trace.error(TAG, "create ImageReader Failed");
        } else {
            imageReader.setOnImageAvailableListener(imageListener, cameraHandler);
        }

    }

    /**
     * Throws IllegalStateException on any other thread; device callbacks, session callbacks and
     * teardown all call it first.
     */
    private void checkCameraThread() {
        if (Thread.currentThread() != cameraHandler.getLooper().getThread()) {
            throw new IllegalStateException("Wrong thread");
        }
    }

    private final CameraCaptureSession.StateCallback sessionStateCallback =
        new CameraCaptureSession.StateCallback() {
            // Stores the session, applies auto mode, stabilization and zoom levels, then starts
            // the repeating request; on failure the observer hears false only when an events
            // handler is set.
            @Override
            public void onConfigured(CameraCaptureSession session) {
                checkCameraThread();
                captureSession = session;
                try {
                    configureDefaultRequest();
                    applyRepeatingRequest();
                    onCameraStarted(true);
                } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
                    e.printStackTrace();
                    if (eventsHandler != null) {
                        Trace.error(TAG, "Set request to camera failed");
                        eventsHandler.onCameraError("Set request to camera failed");
                        onCameraStarted(false);
                    }
                    if (stateListener != null && errorReportingEnabled.get()) {
                        stateListener.onEvent(VideoCapturerBase.CapturerEvent.ERROR, "CaptureSession Failed");
                    }
                }
            }

            // Only reports the failure; no retry is made and the observer is not told.
            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                checkCameraThread();
                Trace.error(TAG, "onConfigureFailed");
                RuntimeException message = new RuntimeException("CameraCaptureSession.StateCallback ConfigureFailed");
                if (eventsHandler != null) {
                    eventsHandler.onCameraError(message.getMessage());
                }
                if (stateListener != null && errorReportingEnabled.get()) {
                    stateListener.onEvent(VideoCapturerBase.CapturerEvent.ERROR, "onConfigureFailed ");
                }
            }
        };

    private final CameraCaptureSession.CaptureCallback captureCallback =
        new CameraCaptureSession.CaptureCallback() {
            // Error and flushed failures are reported to the events handler; the listener gets a
            // generic ERROR event for every failure reason, but only while in the foreground.
            @Override
            public void onCaptureFailed(CameraCaptureSession session,
                                        CaptureRequest request,
                                        CaptureFailure failure) {
                checkCameraThread();
                RuntimeException message;
                Trace.error(TAG, "onCaptureFailed failure :" + failure.getReason());
                switch (failure.getReason()) {
                    case CaptureFailure.REASON_ERROR:
                        message = new RuntimeException("CameraCaptureSession.CaptureCallback CaptureFailed: REASON_ERROR");
                        if (eventsHandler != null) {
                            eventsHandler.onCameraError(message.getMessage());
                        }
                        break;
                    case CaptureFailure.REASON_FLUSHED:
                        message = new RuntimeException("CameraCaptureSession.CaptureCallback CaptureFailed: REASON_FLUSHED");
                        if (eventsHandler != null) {
                            eventsHandler.onCameraError(message.getMessage());
                        }

                        break;
                    default:
                        break;
                }
                if (stateListener != null && errorReportingEnabled.get()) {
                    stateListener.onEvent(VideoCapturerBase.CapturerEvent.ERROR, "CameraCaptureSession.CaptureCallback");
                }
            }
        };

    @Override
    public void setListener(VideoCapturerBase.VideoCapturerListener listener) {
        this.stateListener = listener;
    }


    private final ImageReader.OnImageAvailableListener imageListener =
        new ImageReader.OnImageAvailableListener() {
            // Copies the newest image into a new I420 buffer and delivers it. acquireLatestImage
            // drops older queued images, and images with other than three planes, or with
            // differing U and V pixel strides, are closed and skipped.
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image imgReader = null;
                try {
                    // acquireLatestImage throws IllegalStateException when every image of the
                    // reader is already acquired.
                    imgReader = reader.acquireLatestImage();
                } catch (IllegalStateException e) {
                    Trace.info(TAG, " acquireLatestImage " + e);
                    if (imgReader != null) {
                        imgReader.close();
                    }
                    return;
                }

                if (imgReader == null) {
                    Trace.error(TAG, "failed to acquire Image from ImageReader");
                    return;
                }
                // Frames arriving during a switch are closed here and never converted.
                synchronized (switchLock) {
                    if (switchingCamera == true) {
                        Trace.warn(TAG, "ByterBuffer: camera is switching ");
                        imgReader.close();
                        return;
                    }
                }
                if (eventsHandler != null && !firstFrameReported) {
                    // 上报首帧
                    eventsHandler.onFirstFrameAvailable();
                    firstFrameReported = true;
                }
                final int imgWidth = imgReader.getWidth();
                final int imgHeight = imgReader.getHeight();
                final long capturerTime =
                    imgReader.getTimestamp();

                Image.Plane[] planes = imgReader.getPlanes();

                if(planes==null || planes.length!=3 ){
                    imgReader.close();
                    return;
                }
                int strideY = imgReader.getPlanes()[0].getRowStride();
                int strideU = imgReader.getPlanes()[1].getRowStride();
                int strideV = imgReader.getPlanes()[2].getRowStride();
                int pixelStrideUV = imgReader.getPlanes()[1].getPixelStride();
                int pixelStrideV = imgReader.getPlanes()[2].getPixelStride();

                // The converter takes one chroma pixel stride for both planes, so it cannot
                // convert an image whose U and V strides differ.
                if(pixelStrideUV != pixelStrideV){
                    Trace.error(TAG,"two chrominance (UV) has different pixel stride U: "+pixelStrideUV+ " V:"+pixelStrideV);
                    imgReader.close();

                    return;
                }

                // Sized from the image, not from captureConfig, so the frame matches what the
                // camera produced.
                final JavaI420Buffer i420Buffer = JavaI420Buffer.allocate(imgWidth, imgHeight);
                YuvHelper.Android420ToI420(imgReader.getPlanes()[0].getBuffer(), strideY, imgReader.getPlanes()[1].getBuffer(), strideU, imgReader.getPlanes()[2].getBuffer(), strideV, pixelStrideUV, i420Buffer.getDataY(), i420Buffer.getDataU(), i420Buffer.getDataV(), imgWidth, imgHeight);
                final VideoFrame videoFrame = new VideoFrame(
                    i420Buffer,
                    sensorOrientation,
                    SystemClock.elapsedRealtime());
                reportSendDuration(videoFrame.getTimestampMs());
                if (EngineConfig.debugDumpEnabled) {
                    // Runs after the I420 copy because writing each plane to the file advances
                    // that plane buffer's position.
                    dumpRawFrame(imgReader, videoFrame);
                }
                if (statsTracker != null) {
                    statsTracker.frameCaptured();
                }
                if (capturerObserver != null) {
                    capturerObserver.onFrameCaptured(videoFrame, captureConfig.fpsRange.max / 1000, isFrontCamera);
                }
                // The pixels are already copied into the I420 buffer, so the image is returned to
                // the reader before the observer might hold the frame.
                imgReader.close();
                videoFrame.release();
            }
        };

    /**
     * Appends the three raw planes, stride padding included, to rawCaptured.yuv in the app's
     * external files directory, opening the file on first use, and then closes the image.
     */
    private void dumpRawFrame(Image imgReader, final VideoFrame videoFrame) {
        if (imgReader != null) {
            if (rawDumpChannel == null) {
                try {
                    rawDumpChannel =
                        new FileOutputStream(new File(context.getExternalFilesDir(null),
                            "rawCaptured" + ".yuv")).getChannel();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The planes are written one after another without a header, so frames are told
                // apart only by their byte length.
                rawDumpChannel.write(imgReader.getPlanes()[0].getBuffer());
                rawDumpChannel.write(imgReader.getPlanes()[1].getBuffer());
                rawDumpChannel.write(imgReader.getPlanes()[2].getBuffer());
            } catch (IOException e) {
                e.printStackTrace();

            }
            imgReader.close();
        }
        if (videoFrame != null && yuvDumper != null) {
            //dump rawcapture frame
            yuvDumper.dump(videoFrame);
        }
    }

    /**
     * Returns false when capture is not started, when no handler exists, or when the handler
     * refuses the task because its looper is quitting.
     */
    boolean postToCameraThread(Runnable runnable) {
        return started.get() && cameraHandler != null && cameraHandler.post(runnable);
    }

    // 回到前台时，若摄像头曾被断开或被策略禁用，则重启采集
    private com.netease.nrtc.monitor.ForegroundMonitor.Listener foregroundListener =
        new com.netease.nrtc.monitor.ForegroundMonitor.Listener() {
            // Registered in startCapture, which relies on this call arriving at once so
            // errorReportingEnabled matches the current state before the hardware check.
            @Override
            public void onForegroundChanged(boolean isForeground) {
                errorReportingEnabled.set(isForeground);
                // getAndSet consumes the blocked flag, so one disconnect or policy block leads to
                // at most one restart, and only while capture is started.
                if (isForeground && started.get() && cameraPolicyBlocked.getAndSet(false)) {
                    postToCameraThread(() -> {
                        restartCapture();
                    });
                }
            }
        };
}
