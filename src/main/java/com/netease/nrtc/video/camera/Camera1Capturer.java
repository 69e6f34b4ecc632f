/*
 * Captures video from the legacy Android camera API and hands each frame to an observer, either as
 * an OES texture from a SurfaceTexture or as NV21 byte arrays from a small pool of preview
 * buffers. initialize stores the context, helper and observer; startCapture then posts to the
 * helper's handler thread, where the camera is opened, configured and previewed. Every later
 * camera access runs on that same thread as a posted task, including zoom, flash, switching and
 * format changes. The started flag gates all posting, so once it is cleared no new task reaches
 * the camera thread, and stopCapture tears the camera down while waiting up to three seconds.
 */
package com.netease.nrtc.video.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.SystemClock;

import com.netease.nrtc.base.IntSize;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.monitor.ForegroundMonitor;
import com.netease.nrtc.profile.ProfileReporter;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.video.capture.VideoCapturerBase;
import com.netease.nrtc.video.channel.ChannelTypes;
import com.netease.nrtc.video.frame.JavaNV21Buffer;
import com.netease.nrtc.video.frame.TextureBufferImpl;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.render.RenderCommon;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also implements ListenerAware, so a VideoCapturerListener can receive camera-opened and error
 * events; errors reach that listener only while the app is in the foreground.
 */
public class Camera1Capturer extends VideoCapturerBase implements VideoCapturerBase.ListenerAware
{
  /**
   * Cleared at the start of each open, so the first-frame event fires once per opened camera,
   * including after a switch or a foreground restart.
   */
  private boolean firstFrameReported;

  private static final String TAG = "Camera1Capturer";

  /**
   * With the limit at 1, the first open failure already reaches the rethrow in
   * startCaptureOnCameraThread, so the delayed retry after OPEN_CAMERA_DELAY_MS runs only if this
   * value is raised.
   */
  private static final int MAX_OPEN_CAMERA_ATTEMPTS = 1;
  private static final int OPEN_CAMERA_DELAY_MS = 500;
  /**
   * Number of preview byte arrays handed to the camera in byte-array mode; each one goes back to
   * the camera after its frame has been delivered.
   */
  private static final int MAX_QUEU_BUFFER = 3;

  private FocusAreaController focusAreaController;

  private IVideoCapturer.VideoCapturerObserver capturerObserver;

  private VideoCapturerBase.VideoCapturerListener listener;

  private CaptureFormat captureConfig;
  /**
   * Set by initialize and cleared at the end of stopCapture, so every start after a stop needs a
   * new initialize call first.
   */
  private volatile boolean initialized = false;

  /**
   * Gates all posting to the camera thread: startCapture sets it before posting, the stop paths
   * clear it, and tasks already queued check it again before touching the camera.
   */
  private final AtomicBoolean started = new AtomicBoolean();
  /**
   * True from a switchCamera request until its posted task finishes or is dropped; read and
   * written only under switchLock.
   */
  private volatile boolean switchPending;
  private final Object switchLock = new Object();

  /**
   * Id passed to Camera.open; initialize picks it, and each switch advances it modulo the number
   * of cameras.
   */
  private int cameraId;
  private Camera camera;
  private Camera.CameraInfo cameraInfo;
  /**
   * Last size and rate passed to startPreviewOnCameraThread, reused when a switch or a foreground
   * recovery reopens the camera.
   */
  private int requestedWidth;
  private int requestedHeight;
  private int requestedFps;
  /**
   * Counts failed opens since the last start request; startCapture and foreground recovery reset
   * it to 0.
   */
  private int openRetries;

  /**
   * Held around the open sequence and around the switch's id change, so cameraId and the opened
   * camera stay paired.
   */
  private final Object cameraLock = new Object();

  // 缩放级别，区间[0,maxZoom]
  private int zoom = 0;
  // 支持最大缩放级别
  private int maxZoom = 0;
  /**
   * Filled by readCapabilities each time a preview is configured and reset on stop; setFlash
   * answers 2 while it is false.
   */
  private boolean torchSupported = false;

  // 错误标志
  private AtomicBoolean cameraError = new AtomicBoolean(false);
  // 是否在前台
  private AtomicBoolean foreground = new AtomicBoolean(false);

  /**
   * Recreated each time a new format is applied and released on stop; every delivered frame is
   * counted through it.
   */
  private CaptureStatsReporter statsReporter;

  /**
   * Eviction, and an unknown error while the app is in the background, raise cameraError so the
   * camera is reopened when the app returns to the foreground. A server-died error is only
   * reported. Every error goes to eventsHandler, and to the listener only while in the foreground.
   */
  private final Camera.ErrorCallback errorCallback = (error, camera) -> {
    String errorMsg;
    if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
      errorMsg = "Camera server died!";
    } else if (error == Camera.CAMERA_ERROR_EVICTED) {
      cameraError.set(true);
      errorMsg = "Camera error: " + error;
    } else {
      if (!foreground.get()) {
        switch (error) {
        case Camera.CAMERA_ERROR_UNKNOWN:
          cameraError.set(true);
          break;
        }
      }
      errorMsg = "Camera error: " + error;
    }
    Trace.error(TAG, errorMsg);
    if (eventsHandler != null) {
      eventsHandler.onCameraError(errorMsg);
    }
    if (listener != null && foreground.get()) {
      listener.onEvent(VideoCapturerBase.CapturerEvent.ERROR, errorMsg);
    }
  };

  /**
   * Maps each preview array given to the camera to the buffer it came from. HashMap compares
   * arrays by identity, so only the exact arrays registered for the current format are found;
   * clearing it on reconfigure and stop makes frames in older arrays be dropped.
   */
  private HashMap<byte[], ByteBuffer> bufferMap = new HashMap<>();

  /**
   * On a return to the foreground with cameraError set, the flag is cleared and a posted task
   * closes and reopens the camera at the last requested format without clearing started or
   * dropping queued tasks. If capture is already stopped the post is refused, but the flag has
   * still been cleared.
   */
  private ForegroundMonitor.Listener foregroundListener = new ForegroundMonitor.Listener() {
    @Override public void onForegroundChanged(boolean isForeground) {
      foreground.set(isForeground);
      if (isForeground) {
        if (cameraError.getAndSet(false)) {
          runOnCameraThread(() -> {
            openRetries = 0;
            stopCaptureOnCameraThread(false);
            startCaptureOnCameraThread(requestedWidth, requestedHeight, requestedFps);
          });
        }
      }
    }
  };

  /**
   * captureToTexture is read later to choose texture delivery over NV21 preview buffers when the
   * preview is configured.
   */
  public Camera1Capturer(boolean external, boolean captureToTexture) {
    super(external, captureToTexture);
  }

  @Override
  public void changeCaptureFormat(final int width, final int height, final int framerate) {
    // A failure is only logged. When the nearest supported format equals the current one,
    // startPreviewOnCameraThread changes nothing on the camera.
    runOnCameraThread(() -> {
      try {
        startPreviewOnCameraThread(width, height, framerate);
      } catch (Exception e) {
        Trace.error(TAG, "changeCaptureFormat failed " + e.getMessage());
      }
    });
  }

  @Override public IVideoCapturer.Type getType() {
    return IVideoCapturer.Type.CAMERA1;
  }

  /**
   * Skipped when the level already equals the stored zoom. On the camera thread the level is
   * clamped to [0, maxZoom]: with maxZoom 10, 15 becomes 10 and -3 becomes 0. The stored zoom
   * changes even if setParameters then fails. The warning fires only when the post is refused
   * because capture is not started.
   */
  @Override public void setZoom(final int level) {
    Trace.info(TAG, "setZoom -> " + level);
    if (level != zoom && !runOnCameraThread(() -> {
      Camera.Parameters params = getParametersSafe(camera);
      if (camera != null && params != null) {
        try {
          if (params.isZoomSupported()) {
            zoom = level;
            if (zoom > maxZoom) {
              zoom = maxZoom;
            } else if (zoom < 0) {
              zoom = 0;
            }
            params.setZoom(zoom);
            try {
              camera.setParameters(params);
            } catch (Exception e) {
              Trace.warn(TAG, "setZoom failed: " + e);
            }
          } else {
            // 不支持
            Trace.warn(TAG, "setZoom failed: not supported");
          }
        } catch (Exception e) {
          Trace.warn(TAG, "setZoom failed: " + e);
          e.printStackTrace();
        }
      }
    })) {
      Trace.warn(TAG, "setZoom failed: camera may not running");
    }
  }

  @Override public boolean hasMultipleCameras() {
    return android.hardware.Camera.getNumberOfCameras() > 1;
  }

  @Override public int getCurrentZoom() {
    return zoom;
  }

  @Override public int getMaxZoom() {
    return maxZoom;
  }

  /**
   * Returns 2 when the last read capabilities showed no torch mode, 1 when capture is not started
   * so the task cannot be posted, and 0 once the task is posted; the mode is applied later on the
   * camera thread and a failure there is only logged.
   */
  @Override public int setFlash(boolean on) {
    int ret;
    if (!torchSupported) {
      Trace.warn(TAG, "not supported torch flash");
      ret = 2;
    } else {
      if (!runOnCameraThread(() -> {
        Camera.Parameters params = getParametersSafe(camera);
        if (camera != null && params != null) {
          List<String> flashModes = params.getSupportedFlashModes();
          if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            try {
              camera.setParameters(params);
            } catch (Exception e) {
              Trace.warn(TAG, "setFlash failed " + e);
            }
          } else {
            Trace.warn(TAG, "setFlash failed: not supported torch flash");
          }
        }
      })) {
        Trace.warn(TAG, "setFlash failed: camera may not running");
        ret = 1;
      } else {
        ret = 0;
        Trace.info(TAG, "setFlash -> " + on);
      }
    }
    return ret;
  }

  @Override public int switchCamera() {
    Trace.info(TAG, "switchCamera");
    // Always returns 0; the outcome is reported only through switchHandler.
    if (Camera1Helper.getCameraCount() < 2) {
      if (switchHandler != null) {
        switchHandler.onCameraSwitchError("No camera to switch to.");
      }
      return 0;
    }

    // Reject the request while another switch is still pending.
    synchronized (switchLock) {
      if (switchPending) {
        Trace.error(TAG, "Ignoring camera switch request.");
        if (switchHandler != null) {
          switchHandler.onCameraSwitchError("Pending camera switch already in progress.");
        }
        return 0;
      }
      // Set here and cleared on the camera thread after the switch, here when the post fails, or
      // by a full stop that drops the queued switch, so a request in between is rejected.
      switchPending = true;
    }

    // The posted task switches, then clears the flag and reports the new facing. A refused post
    // clears the flag here instead, so later requests are not rejected for good.
    if (!runOnCameraThread(() -> {
      switchCameraOnCameraThread();
      synchronized (switchLock) {
        switchPending = false;
      }
      if (switchHandler != null) {
        switchHandler.onCameraSwitchDone(Camera1Helper.isFrontFacing(cameraInfo));
      }
    })) {
      synchronized (switchLock) {
        switchPending = false;
      }
      if (switchHandler != null) {
        switchHandler.onCameraSwitchError("Camera is stopped.");
      }
    }
    return 0;
  }

  /**
   * Runs on the calling thread. The focus controller is created lazily and bound to the current
   * camera; startCaptureOnCameraThread rebinds it when a new camera opens, and a stop drops it.
   */
  @Override public void setMeteringAreas(float x, float y) {
    if (!initialized || camera == null) {
      Trace.warn(TAG, "setMeteringAreas failed because camera not initialized");
    }

    if (focusAreaController == null) {
      focusAreaController = new FocusAreaController(context);
      focusAreaController.setCamera(camera);
    }

    focusAreaController.focusAt(x, y, 200, true);
  }

  /**
   * Same path as setMeteringAreas, differing only in passing false as the last focusAt argument.
   */
  @Override
  public void setFocusAreas(float x, float y) {
    if (!initialized || camera == null) {
      Trace.warn(TAG, "setMeteringAreas failed because camera not initialized");
    }
    if (focusAreaController == null) {
      focusAreaController = new FocusAreaController(context);
      focusAreaController.setCamera(camera);
    }

    focusAreaController.focusAt(x, y, 200, false);
  }

  // Switch camera to the next valid camera id. This can only be called while
  // the camera is running.
  private void switchCameraOnCameraThread() {
    checkOnCameraThread();
    if (!started.get()) {
      Trace.error(TAG, "switchCameraOnCameraThread: Camera is stopped");
      return;
    }

    Trace.info(TAG, "switchCameraOnCameraThread");

    // Closes the current camera without clearing started or dropping queued tasks, then opens the
    // next id at the last requested format: with two cameras, id 1 becomes (1 + 1) % 2 = 0.
    stopCaptureOnCameraThread(false /* stopHandler */);
    synchronized (cameraLock) {
      cameraId = (cameraId + 1) % Camera.getNumberOfCameras();
    }
    startCaptureOnCameraThread(requestedWidth, requestedHeight, requestedFps);
    Trace.info(TAG, "switchCameraOnCameraThread done");
  }

  /**
   * Returns the applied format, which is null before the first preview is configured and after a
   * stop.
   */
  @Override public Object getCurrentConfig() {
    return captureConfig;
  }

  /**
   * Ignored when already initialized. Throws when no camera exists or the context is null, before
   * any state is stored. The facing constants serve directly as camera ids, front being 1 and back
   * 0; front is chosen only when preferred and at least two cameras exist.
   */
  @Override
  public void initialize(Context context,
                         SurfaceTextureHelper surfaceTextureHelper,
                         IVideoCapturer.VideoCapturerObserver observer) {
    if (initialized) {
      Trace.warn(TAG, "duplicate initialize");
      return;
    }

    Trace.info(TAG, "initialize");
    if (Camera1Helper.getCameraCount() == 0) {
      throw new RuntimeException("No cameras available");
    }
    if (context == null) {
      throw new IllegalArgumentException("applicationContext not set.");
    }

    if (preferFrontCamera && CameraUtils.getCameraCount() >= 2) { // 2 camera
      cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    } else {
      cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    this.surfaceTextureHelper = surfaceTextureHelper;
    Trace.info(TAG, "Camera1Capturer isCapturingToTexture : " + captureToTexture);

    this.capturerObserver = observer;
    this.context = context;
    initialized = true;
  }

  /**
   * Throws if not initialized; a second call while started is only logged. started is set before
   * posting because postOnCameraThread refuses while it is false. If the post still fails, the
   * observer and eventsHandler learn of it and started is rolled back; otherwise the foreground
   * listener is registered so error recovery can run.
   */
  @Override
  public void startCapture(final int width, final int height, final int framerate) {
    Trace.info(TAG, "startCapture requested: " + (isFrontCamera(String.valueOf(cameraId)) ? "front " : "back ") + width
        + "x" + height + "@" + framerate);

    if (!initialized) {
      throw new IllegalStateException("startCapture called in uninitialized state");
    }
    if (started.getAndSet(true)) {
      Trace.error(TAG, "Camera has already been started.");
      return;
    }

    boolean status = runOnCameraThread(() -> {
      openRetries = 0;
      startCaptureOnCameraThread(width, height, framerate);
    });
    if (!status) {
      notifyCapturerStarted(false);
      if (eventsHandler != null) {
        eventsHandler.onCameraError("Could not post task to camera thread.");
      }
      started.set(false);
    } else {
      ForegroundMonitor.getInstance().addListener(foregroundListener);
    }
  }

  /**
   * Returns early if capture was stopped while the task was queued or a camera is already open.
   * Any IOException or RuntimeException afterwards, a rethrown open failure included, runs a full
   * stop that clears started and drops queued tasks, then reports failure to the observer,
   * eventsHandler and, in the foreground, the listener.
   */
  @SuppressWarnings("deprecation")
  private void startCaptureOnCameraThread(final int width, final int height, final int framerate) {
    checkOnCameraThread();
    if (!started.get()) {
      Trace.error(TAG, "startCaptureOnCameraThread: Camera is stopped");
      return;
    }
    if (camera != null) {
      Trace.error(TAG, "startCaptureOnCameraThread: Camera has already been started.");
      return;
    }

    firstFrameReported = false;

    try {
      try {
        synchronized (cameraLock) {
          Trace.info(TAG, "Opening camera " + cameraId);
          if (eventsHandler != null) {
            eventsHandler.onCameraOpening(String.valueOf(cameraId));
          }
          camera = Camera.open(cameraId);
          if (focusAreaController != null) {
            focusAreaController.setCamera(camera);
          }
          cameraInfo = new Camera.CameraInfo();
          Camera.getCameraInfo(cameraId, cameraInfo);
        }
      } catch (RuntimeException e) {
        // openRetries counts across delayed retries; a retry is posted only while it stays below
        // MAX_OPEN_CAMERA_ATTEMPTS, and postOnCameraThread refuses it once capture is stopped.
        openRetries++;
        final String msg = e.getMessage();
        if (openRetries >= MAX_OPEN_CAMERA_ATTEMPTS)
          throw e;

        Trace.error(TAG, "Camera.open failed, retrying " + msg);
        postOnCameraThread(OPEN_CAMERA_DELAY_MS, () -> startCaptureOnCameraThread(width, height, framerate));
        return;
      }

      // startPreview needs a preview target, so the helper's texture is attached in both delivery
      // modes.
      camera.setPreviewTexture(surfaceTextureHelper.getSurfaceTexture());
      camera.setErrorCallback(errorCallback);
      startPreviewOnCameraThread(width, height, framerate);
      notifyCapturerStarted(true);
      if (listener != null) {
        listener.onCameraOpened();
      }
    } catch (final IOException | RuntimeException e) {
      final String errMsg = e.getMessage();
      Trace.error(TAG, "startCapture failed " + errMsg);
      stopCaptureOnCameraThread(true);
      notifyCapturerStarted(false);
      if (eventsHandler != null) {
        eventsHandler.onCameraError("Camera can not be started.");
      }
      if (listener != null && foreground.get()) {
        listener.onEvent(VideoCapturerBase.CapturerEvent.ERROR, "Open Camera1 failed");
      }
    }
  }

  /**
   * Resolves the request against what the camera supports and applies it only when the result
   * differs from captureConfig. requestedWidth, requestedHeight and requestedFps are recorded even
   * when nothing changes.
   */
  @SuppressWarnings("deprecation")
  private void startPreviewOnCameraThread(int width, int height, int framerate) {
    checkOnCameraThread();
    if (!started.get() || camera == null) {
      Trace.error(TAG, "startPreviewOnCameraThread: Camera is stopped");
      return;
    }

    Camera.Parameters params = getParametersSafe(camera);
    if (params == null) {
      Trace.error(TAG, "startPreviewOnCameraThread: getParametersSafe failed");
      return;
    }

    Trace.info(TAG, "startPreviewOnCameraThread requested: " + width + "x" + height + "@" + framerate);
    // Refreshes maxZoom and torchSupported so setZoom and setFlash use this camera's limits.
    readCapabilities(params);

    requestedWidth = width;
    requestedHeight = height;
    requestedFps = framerate;

    List<CaptureFormat.FpsRange> supportedFpsRanges = Camera1Helper.toRangeList(params.getSupportedPreviewFpsRange());
    Trace.info(TAG, "Supported fps ranges: " + supportedFpsRanges);
    List<CaptureFormat.FpsRange> filteredFpsRanges = new ArrayList<>();
    // Camera1 fps ranges are in thousandths of a frame per second, hence framerate * 1000. For 15
    // fps, [7500, 30000] is kept and [5000, 10000] dropped. If no range reaches the request, the
    // full list is used unchanged.
    for (int i = 0; i < supportedFpsRanges.size(); ++i) {
      if (supportedFpsRanges.get(i).max >= framerate * 1000) {
        filteredFpsRanges.add(supportedFpsRanges.get(i));
      }
    }
    if (!filteredFpsRanges.isEmpty()) {
      supportedFpsRanges = filteredFpsRanges;
    }
    Trace.info(TAG, "Available fps ranges: " + supportedFpsRanges);

    CaptureFormat.FpsRange fpsRange = CameraUtils.findNearestFormat(supportedFpsRanges, framerate);
    Trace.info(TAG, "choose fps ranges: " + fpsRange);

    List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
    List<IntSize> supportedSizes = Camera1Helper.convertCameraSizes(previewSizes);
    // The nearest supported preview size becomes the capture size, so frames may differ from the
    // requested width and height.
    IntSize targetSize = CameraUtils.findNearestSize(supportedSizes, width, height);
    Trace.info(TAG, "supported preview sizes: " + sizesToString(previewSizes));
    Trace.info(TAG, "request preview size (" + width + "x" + height + "), choose (" + targetSize + ")");

    CaptureFormat format = new CaptureFormat("Camera1", targetSize.getWidth(), targetSize.getHeight(), fpsRange);
    // An equal format skips the whole block, so repeating a request that resolves to the current
    // size and range does not restart the preview.
    if (!format.equals(captureConfig)) {

      applyDefaultParameters(params);
      applyDeviceQuirks(params);

      // A range whose max is 0 or less is not applied, leaving the camera's own range in place.
      if (format.fpsRange.max > 0) {
        params.setPreviewFpsRange(format.fpsRange.min, format.fpsRange.max);
      }
      params.setPreviewSize(targetSize.getWidth(), targetSize.getHeight());
      if (!captureToTexture) {
        params.setPreviewFormat(format.getImageFormat());
      }

      // The picture size is matched separately against the picture size list, using the same
      // requested width and height.
      List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
      supportedSizes = Camera1Helper.convertCameraSizes(pictureSizes);
      targetSize = CameraUtils.findNearestSize(supportedSizes, width, height);
      params.setPictureSize(targetSize.getWidth(), targetSize.getHeight());
      Trace.info(TAG, "supported picture sizes: " + sizesToString(pictureSizes));
      Trace.info(TAG, "request picture size (" + width + "x" + height + "), choose (" + targetSize + ")");

      // On a reconfigure the running preview is stopped and its frame delivery detached before new
      // parameters go in; the old arrays leave the map so their frames are dropped.
      bufferMap.clear();
      if (captureConfig != null) {
        camera.stopPreview();
        if (captureToTexture) {
          surfaceTextureHelper.stopListening();
        } else {
          camera.setPreviewCallbackWithBuffer(null);
        }
      }

      Trace.info(TAG, "Start capturing: " + format);
      // Assigned before setParameters, so an exception from there on leaves the new format in
      // captureConfig until the stop path clears it.
      captureConfig = format;

      camera.setParameters(params);
      if (!captureToTexture) {
        // Each buffer holds one frame of the new format; the camera fills them in turn and the
        // callback hands each back after use, so at most three frames are in flight.
        for (int i = 0; i < MAX_QUEU_BUFFER; i++) {
          ByteBuffer buffer = ByteBuffer.allocateDirect(format.getFrameSize());
          camera.addCallbackBuffer(buffer.array());
          bufferMap.put(buffer.array(), buffer);
        }
      }
      camera.setDisplayOrientation(0);
      if (captureToTexture) {
        setupTextureListener();
      } else {
        setupPreviewCallback();
      }
      camera.startPreview();

      if (statsReporter != null) {
        statsReporter.release();
      }
      statsReporter = new CaptureStatsReporter(eventsHandler);
      Trace.info(TAG, "Start capturing done");
    }
  }

  /**
   * A texture frame arriving after stop is returned to the helper at once. Otherwise it is wrapped
   * with returnTextureFrame as its release action, stamped with the sensor orientation and elapsed
   * real time in ms, and handed to the observer with the fps from the range max, e.g. 30000 gives
   * 30. Wrapper and frame are released once the observer returns.
   */
  private void setupTextureListener() {
    surfaceTextureHelper.startListening((oesTextureId, transformMatrix, timestampNs) -> {
      checkOnCameraThread();

      if (!started.get()) {
        Trace.error(TAG, "Texture frame captured but camera is no longer running.");
        surfaceTextureHelper.returnTextureFrame();
        return;
      }

      if (eventsHandler != null && !firstFrameReported) {
        eventsHandler.onFirstFrameAvailable();
        firstFrameReported = true;
      }

      Matrix matrix = RenderCommon.toAndroidMatrix(transformMatrix);
      TextureBufferImpl textureFrameBuffer =
          new TextureBufferImpl(captureConfig.width, captureConfig.height,
              VideoFrame.TextureBuffer.Type.OES, oesTextureId, matrix, surfaceTextureHelper, new Runnable() {
                @Override public void run() {
                  surfaceTextureHelper.returnTextureFrame();
                }
              });
      // Front-facing cameras get the transform with the second flag set; back-facing ones get it
      // with both flags clear.
      VideoFrame.TextureBuffer buffer = Camera1Helper.isFrontFacing(cameraInfo)
          ? TextureBufferImpl.transform(textureFrameBuffer, false, true, 0)
          : TextureBufferImpl.transform(textureFrameBuffer, false, false, 0);
      VideoFrame frame =
          new VideoFrame(buffer, cameraInfo.orientation, SystemClock.elapsedRealtime());

      reportCaptureDuration(frame.getTimestampMs());
      statsReporter.frameCaptured();
      if (capturerObserver != null) {
        capturerObserver.onFrameCaptured(frame, captureConfig.fpsRange.max / 1000,
            Camera1Helper.isFrontFacing(cameraInfo));
      }
      textureFrameBuffer.release();
      frame.release();
    });

  }

  /**
   * A frame arriving after stop, or in an array absent from bufferMap, is not given back to the
   * camera. Only delivered frames return their array with addCallbackBuffer, and only after the
   * observer has run.
   */
  private void setupPreviewCallback() {
    camera.setPreviewCallbackWithBuffer((data, cam) -> {
      checkOnCameraThread();

      if (!started.get()) {
        Trace.error(TAG, "onPreviewFrame: Camera is stopped");
        return;
      }

      // The callback is bound to the current camera; a frame from any other instance is treated as
      // fatal.
      if (camera != cam) {
        throw new RuntimeException("Unexpected camera in callback!");
      }

      if (bufferMap.get(data) == null) {
        Trace.error(TAG, "buffer data is not in queue buffer ,  config :" + captureConfig);
        return;
      }

      if (eventsHandler != null && !firstFrameReported) {
        eventsHandler.onFirstFrameAvailable();
        firstFrameReported = true;
      }

      JavaNV21Buffer nv21Buffer =
          JavaNV21Buffer.wrap(data, captureConfig.width, captureConfig.height);
      VideoFrame frame =
          new VideoFrame(nv21Buffer, cameraInfo.orientation, SystemClock.elapsedRealtime());

      reportCaptureDuration(frame.getTimestampMs());
      statsReporter.frameCaptured();
      if (capturerObserver != null) {
        capturerObserver.onFrameCaptured(frame, captureConfig.fpsRange.max / 1000,
            Camera1Helper.isFrontFacing(cameraInfo));
      }

      cam.addCallbackBuffer(data);
      frame.release();
    });

  }

  /**
   * Records a capture-duration entry, then logs the frame timestamp, in ms of elapsed real time,
   * as a send value for both the High and the Base channel video types.
   */
  private void reportCaptureDuration(long duration) {
    ProfileReporter.getInstance().recordDuration("duration", "capture_duration", "", 0);
    ProfileReporter.getInstance().recordValue("summary", "sdk_send", String.valueOf(ChannelTypes.ChannelType.High.videoType()),
            String.valueOf(duration), 0);
    ProfileReporter.getInstance().recordValue("summary", "sdk_send", String.valueOf(ChannelTypes.ChannelType.Base.videoType()),
            String.valueOf(duration), 0);
  }

  /**
   * Each setting is made only when the camera lists it as supported: flash off, auto white
   * balance, continuous-video focus or else auto focus, auto antibanding, video stabilization, and
   * auto scene mode when not already set. Nothing reaches the camera until setParameters is
   * called.
   */
  @SuppressWarnings("deprecation")
  private void applyDefaultParameters(Camera.Parameters params) {
    List<String> flashModes = params.getSupportedFlashModes();
    if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
      params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      Trace.info(TAG, "set flash mode off");
    }

    List<String> whiteBalanceModes = params.getSupportedWhiteBalance();
    // set white balance mode to auto
    if (whiteBalanceModes != null && whiteBalanceModes.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
      params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
      Trace.info(TAG, "set white balance auto");
    }

    // set focus mode as continuous video
    List<String> focusModes = params.getSupportedFocusModes();
    if (focusModes != null) {
      if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        Trace.info(TAG, "set focus mode continuous-video");
      } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        Trace.info(TAG, "set focus mode auto");
      }
    }

    // set anti banding mode to auto
    List<String> antibandingModes = params.getSupportedAntibanding();
    if (antibandingModes != null && antibandingModes.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
      params.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
      Trace.info(TAG, "set anti banding auto");
    }

    // set video stabilization to true
    if (params.isVideoStabilizationSupported()) {
      params.setVideoStabilization(true);
      Trace.info(TAG, "set video stabilization true");
    }

    // set scene mode
    List<String> sceneModes = params.getSupportedSceneModes();
    if (sceneModes != null && sceneModes.contains(Camera.Parameters.SCENE_MODE_AUTO)) {
      final String currentSceneMode = params.getSceneMode();
      if (!currentSceneMode.equals(Camera.Parameters.SCENE_MODE_AUTO)) {
        params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
        Trace.info("TAG", "set scene mode = " + Camera.Parameters.SCENE_MODE_AUTO);
      }
    }
  }

  /**
   * Adds three vendor parameters on one specific manufacturer and model only; an exception there
   * is printed and configuration continues.
   */
  @SuppressWarnings("deprecation")
  private void applyDeviceQuirks(Camera.Parameters params) {
    if (Build.MANUFACTURER.equals("XTC") && Build.MODEL.contains("Z1S")) {
      try {
        params.set("contrast", "2");
        Trace.info(TAG, "set contrast 2");
        params.set("saturation", "2");
        Trace.info(TAG, "set saturation 2");
        params.set("brightness", "2");
        Trace.info(TAG, "set brightness 2");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Unregisters the foreground listener, then posts a full stop. If the post is refused because
   * capture is not started, it returns without notifying the observer. Otherwise started is
   * cleared so nothing more is posted and the caller blocks up to 3000 ms, stopping the helper's
   * handler thread on timeout. The observer is then notified and initialized cleared, so
   * initialize must run again before the next startCapture.
   */
  @Override public void stopCapture() throws InterruptedException {
    Trace.info(TAG, "stopCapture");
    ForegroundMonitor.getInstance().removeListener(foregroundListener);
    final CountDownLatch barrier = new CountDownLatch(1);
    boolean status = runOnCameraThread(() -> {
      stopCaptureOnCameraThread(true /* stopHandler */);
      barrier.countDown();
    });
    if (!status) {
      Trace.error(TAG, "Calling stopCapture() for already stopped camera.");
      return;
    }

    started.compareAndSet(true, false);

    if (!barrier.await(3000, TimeUnit.MILLISECONDS)) {
      Trace.error(TAG, "Camera stop timeout");
      // stop the camera thread directly when the stop task did not finish in time
      stopCameraThread();
      if (eventsHandler != null)
        eventsHandler.onCameraError("Camera stop timeout");
    }

    notifyCapturerStopped();
    initialized = false;
    Trace.info(TAG, "stopCapture done");
  }

  /**
   * With stopHandler true this is a full stop: started is cleared and every task posted with this
   * capturer as token is removed, a pending switch among them. With false, as in a switch or a
   * foreground recovery, started stays set so the following reopen still runs. Either way the
   * preview is detached, errors there are only logged, and camera, focus controller and stats
   * reporter are released.
   */
  private void stopCaptureOnCameraThread(boolean stopHandler) {
    checkOnCameraThread();
    Trace.info(TAG, "stopCaptureOnCameraThread");

    bufferMap.clear();

    if (stopHandler) {
      started.set(false);
      // Drop the tasks still queued for this capturer on the camera thread, a pending switch
      // among them.
      surfaceTextureHelper.removeCallbacks(this);
      synchronized (switchLock) {
        switchPending = false;
      }
    }
    surfaceTextureHelper.stopListening();

    Trace.info(TAG, "Stop preview.");
    if ( camera != null ) {
      try {
        camera.stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        camera.setPreviewTexture(null);
      } catch (Exception e) {
        Trace.error(TAG, "stopPreview failed " + e.getMessage());
      }
    }
    // Cleared so the next startPreviewOnCameraThread sees a new format and applies every parameter
    // again.
    captureConfig = null;

    resetCaptureState();

    Trace.info(TAG, "Release camera.");
    if (focusAreaController != null) {
      focusAreaController.reset();
      focusAreaController = null;
    }
    if (camera != null) {
      camera.release();
      camera = null;
    }
    if (statsReporter != null) {
      statsReporter.release();
      statsReporter = null;
    }
    if (eventsHandler != null)
      eventsHandler.onCameraClosed();
    Trace.info(TAG, "stopCaptureOnCameraThread done");
  }

  /**
   * Post the task to the camera thread without delay.
   */
  private boolean runOnCameraThread(Runnable runnable) {
    return postOnCameraThread(0, runnable);
  }

  /**
   * Post the task to the camera thread after the given delay, only while capturing is started.
   */
  private boolean postOnCameraThread(int delayMs, Runnable runnable) {
    // Refuses the post while started is false. uptimeMillis plus the delay gives the handler's
    // absolute time base, and the token this lets stopCaptureOnCameraThread remove every queued
    // task of this capturer in one call.
    return started.get() && surfaceTextureHelper.postAtTime(runnable, this, SystemClock.uptimeMillis() + delayMs);
  }

  /**
   * Check whether the current thread is CameraThread.
   */
  private void checkOnCameraThread() {
    surfaceTextureHelper.checkIsOnHandlerThread();
  }

  private void stopCameraThread() {
    surfaceTextureHelper.stopHandlerThread();
  }

  private void resetCaptureState() {
    zoom = 0;
    maxZoom = 0;
    torchSupported = false;
  }

  private void notifyCapturerStarted(boolean success) {
    if (capturerObserver != null) {
      capturerObserver.onCapturerStarted(success);
    }
  }

  private void notifyCapturerStopped() {
    if (capturerObserver != null) {
      capturerObserver.onCapturerStopped();
    }
  }

  /**
   * maxZoom keeps its earlier value when zoom is unsupported; a stop resets it to 0 beforehand.
   */
  @SuppressWarnings("deprecation")
  private void readCapabilities(Camera.Parameters params) {
    if (params.isZoomSupported()) {
      maxZoom = params.getMaxZoom();
    }

    List<String> supportedFlashModes = params.getSupportedFlashModes();
    this.torchSupported = supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
  }

  /**
   * Formats sizes as [640x480, 1280x720]; an empty list gives [].
   */
  private static String sizesToString(List<Camera.Size> sizes) {
    StringBuilder builder = new StringBuilder();
    builder.append('[');
    int sz = sizes.size();
    for (int i = 0; i < sz; ++i) {
      Camera.Size size = sizes.get(i);
      builder.append(size.width);
      builder.append('x');
      builder.append(size.height);
      if (i != sz - 1) builder.append(", ");
    }
    builder.append(']');
    return builder.toString();
  }

  /**
   * Returns null for a null camera or when getParameters throws, so callers check for null instead
   * of catching.
   */
  @SuppressWarnings("deprecation")
  private static Camera.Parameters getParametersSafe( Camera camera ) {
    Camera.Parameters params = null;
    if ( camera != null ) {
      try {
        params = camera.getParameters();
      } catch(Exception e) {
        Trace.error(TAG, "getParametersSafe failed, " + e.getMessage());
      }
    }
    return params;
  }

  /**
   * Parses the id as a decimal number; "1" is looked up, while a non-numeric id such as "x" is
   * logged and gives false.
   */
  private static boolean isFrontCamera(String cameraId) {
    boolean isFrontCamera;
    int id;
    try {
      id = Integer.parseInt(cameraId);
      isFrontCamera = Camera1Helper.isFrontCamera(id);
    } catch (Exception e) {
      Trace.error("GenericCameraVideoCapturer", "unknown camera");
      isFrontCamera = false;
    }
    return isFrontCamera;
  }

  /**
   * Replaces any earlier listener; null stops listener events, since every use checks for null
   * first.
   */
  @Override public void setListener(VideoCapturerBase.VideoCapturerListener listener) {
    this.listener = listener;
  }
}
