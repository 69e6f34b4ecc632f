/*
 * Drives the camera capturers against Robolectric shadow cameras: the policy capturer that picks
 * an implementation by size, the Camera1 and Camera2 capturers, and CameraXCapturer, which the
 * tests show retrying and falling back. Setup registers a back and a front camera for both camera
 * APIs and creates a SurfaceTextureHelper whose handler thread acts as the camera thread. Every
 * capturer callback becomes a string on one blocking queue, so tests assert the exact order of
 * starts, stops, frames, switches and errors by polling it. Frames are injected through
 * SurfaceTexture's native event hook. Delays are advanced by idling the main looper, and latches
 * posted to the camera handler synchronise or block the camera thread.
 */
package com.netease.nrtc.video.camera;

import static android.hardware.camera2.CameraCharacteristics.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Range;
import android.util.Size;

import com.netease.nrtc.monitor.ForegroundMonitor;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.video.capture.VideoCapturerBase;
import com.netease.nrtc.video.gl.SurfaceTextureHelper;
import com.netease.nrtc.video.resolution.VideoCodecPolicy;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by all three handlers, so its order is the order in which callbacks arrived across
     * threads.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Encodes each frame as size and rate, with a front suffix, for example "frame 1280x720@30
     * front".
     */
    private final IVideoCapturer.VideoCapturerObserver observer = new IVideoCapturer.VideoCapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            events.add("started " + success);
        }

        @Override
        public void onCapturerStopped() {
            events.add("stopped");
        }

        @Override
        public void onFrameCaptured(VideoFrame frame, int fps, boolean isFront) {
            events.add("frame " + frame.getRotatedWidth() + "x" + frame.getRotatedHeight() + "@" + fps + (isFront ? " front" : ""));
        }
    };
    private final VideoCapturerBase.CameraSwitchHandler switchHandler = new VideoCapturerBase.CameraSwitchHandler() {
        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            events.add("switched front " + isFrontCamera);
        }

        @Override
        public void onCameraSwitchError(String message) {
            events.add(message);
        }
    };
    /**
     * Only camera errors are queued; freeze, opening, first-frame and closed events are ignored so
     * they cannot interleave with the events the tests assert.
     */
    private final VideoCapturerBase.CameraEventsHandler errors = new VideoCapturerBase.CameraEventsHandler() {
        @Override
        public void onCameraError(String message) {
            events.add(message);
        }

        @Override
        public void onCameraFreeze(String message) {
        }

        @Override
        public void onCameraOpening(String cameraName) {
        }

        @Override
        public void onFirstFrameAvailable() {
        }

        @Override
        public void onCameraClosed() {
        }
    };
    /**
     * Created anew for each test; its handler thread is the camera thread that the sync and hold
     * helpers post to, and tearDown stops it.
     */
    private SurfaceTextureHelper helper;

    @Before
    public void setUp() {
        // Resets the static codec policy so the choices made by the policy capturer do not depend
        // on earlier tests.
        VideoCodecPolicy.init();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A default CameraInfo has facing 0, which is CAMERA_FACING_BACK, so Camera1 id 0 is the
        // back camera and id 1 the front.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        addCamera2("0", LENS_FACING_BACK, INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        addCamera2("1", LENS_FACING_FRONT, INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        helper = SurfaceTextureHelper.create("camera");
    }

    @After
    public void tearDown() {
        helper.stopHandlerThread();
    }

    /**
     * Registers a Camera2 device with a sensor rotated 90 degrees, a 4000x3000 active array, 15
     * and 30 fps ranges, 640x480 and 1280x720 outputs, stabilization mode 0 only, 4x digital zoom
     * and a flash.
     */
    private void addCamera2(String id, int facing, int level) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(LENS_FACING, facing);
        s.set(SENSOR_ORIENTATION, 90);
        s.set(SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        s.set(INFO_SUPPORTED_HARDWARE_LEVEL, level);
        // the front camera reports its frame rates in thousandths, as some devices do
        int unit = facing == LENS_FACING_FRONT ? 1000 : 1;
        // For the front camera the ranges become 15000 and 30000, yet the front-camera frame
        // assertions in the tests still expect @30.
        s.set(CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15 * unit, 15 * unit), new Range<>(30 * unit, 30 * unit)});
        s.set(SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(640, 480)).addOutputSize(new Size(1280, 720)).build());
        s.set(CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES, new int[] {0});
        s.set(SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        s.set(FLASH_INFO_AVAILABLE, true);
        // Adding a camera under an id already present is avoided in the tests by removing that id
        // first.
        cameraManager().addCamera(id, c);
    }

    /**
     * Used to add, remove and disconnect Camera2 devices at runtime.
     */
    private ShadowCameraManager cameraManager() {
        return shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
    }

    /** The SurfaceTexture reports a new image, as its native side does. */
    private void deliverFrame() {
        // The static framework method takes a WeakReference to the texture because that is the
        // parameter it declares; it then raises the texture's frame-available callback.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(helper.getSurfaceTexture())));
    }

    private String next() throws InterruptedException {
        // The five-second limit keeps a missing event from hanging the test; the null that results
        // then fails the assertion.
        return events.poll(5, TimeUnit.SECONDS);
    }

    /** Waits until the camera thread has run what was posted before. */
    private void syncCameraThread() throws InterruptedException {
        // The handler runs posts in order, so the latch opens only after all earlier camera work
        // has run; it fails the test if that takes more than five seconds.
        CountDownLatch done = new CountDownLatch(1);
        helper.getHandler().post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Holds the camera thread until the returned latch opens. */
    private CountDownLatch holdCameraThread() {
        CountDownLatch hold = new CountDownLatch(1);
        // The blocking runnable occupies the camera thread, so anything posted after it waits
        // until the caller opens the latch; on interrupt the flag is restored and the thread is
        // released.
        helper.getHandler().post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    private static void idleMain(long ms) {
        // Advances the main looper's clock and runs any delayed messages that fall due, which is
        // how the retry and fallback delays are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Camera2Capturer startCamera2() throws InterruptedException {
        // Camera2 starts at 1280x720 with the error handler, Camera1 at 640x480 with no camera
        // events handler; both use the switch handler.
        return start(new Camera2Capturer(false, true), errors, 1280, 720);
    }

    private Camera1Capturer startCamera1() throws InterruptedException {
        return start(new Camera1Capturer(false, true), null, 640, 480);
    }

    /** Starts the capturer at 30 fps and waits for its start event. */
    private CameraXCapturer startCameraX() throws InterruptedException {
        // Passes the constructor arguments as they stand, without calling setHandlers.
        CameraXCapturer capturer = new CameraXCapturer(false, IVideoCapturer.Type.CAMERA2, false);
        capturer.initialize(app, helper, observer);
        capturer.startCapture(1280, 720, 30);
        assertEquals("started true", next());
        return capturer;
    }

    /**
     * Handlers are set before initialize, then capture starts at 30 fps and the helper waits for
     * the success event.
     */
    private <T extends VideoCapturerBase> T start(T capturer, VideoCapturerBase.CameraEventsHandler events,
                                                  int width, int height) throws InterruptedException {
        capturer.setHandlers(events, switchHandler);
        capturer.initialize(app, helper, observer);
        capturer.startCapture(width, height, 30);
        assertEquals("started true", next());
        return capturer;
    }

    @Test
    public void policyChoosesCamera2WithTexturesOrCamera1WithBuffers() throws Exception {
        CameraPolicyCapturer capturer = new CameraPolicyCapturer(false);
        capturer.initialize(app, helper, observer);
        // The name stays AUTO until a capture starts; 1280x720 at 30 fps picks Camera2 with
        // textures, and after dispose and initialize, 640x480 at 15 fps picks Camera1 with
        // buffers.
        assertEquals("AUTO", capturer.getName());
        capturer.startCapture(1280, 720, 30);
        assertEquals("Camera2_TEX", capturer.getName());
        assertEquals("started true", next());
        capturer.stopCapture();
        capturer.dispose();

        capturer.initialize(app, helper, observer);
        capturer.startCapture(640, 480, 15);
        assertEquals("Camera1_BUF", capturer.getName());
    }

    @Test
    public void startDeliversTextureFramesAtTheRequestedFormatUntilStopped() throws Exception {
        CameraPolicyCapturer capturer = new CameraPolicyCapturer(false);
        capturer.initialize(app, helper, observer);
        capturer.startCapture(1280, 720, 30);
        assertEquals("started true", next());
        deliverFrame();
        assertEquals("frame 1280x720@30", next());

        // A format change reports a new start without a stop event, and the frames after it carry
        // the new size and rate.
        capturer.changeCaptureFormat(640, 480, 15);
        assertEquals("started true", next());
        deliverFrame();
        assertEquals("frame 640x480@15", next());

        capturer.stopCapture();
        assertEquals("stopped", next());
        // After stop, an injected frame gives no event within 200 ms.
        deliverFrame();
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void switchesToTheOtherCamera() throws Exception {
        Camera1Capturer capturer = startCamera1();
        assertTrue(capturer.hasMultipleCameras());
        // The switch reports its restart before the switch-done event, and later frames are tagged
        // front.
        capturer.switchCamera();
        assertEquals("started true", next());
        assertEquals("switched front true", next());
        deliverFrame();
        assertEquals("frame 640x480@30 front", next());
    }

    @Test
    public void zoomsAndTurnsTheTorchOn() throws Exception {
        // The test relies on Camera.open(0) handing out the same parameters object the capturer's
        // camera uses, so changes made on the camera thread can be read here.
        Camera.Parameters params = Camera.open(0).getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", 30);
        params.set("flash-mode-values", "off,torch");
        Camera1Capturer capturer = startCamera1();
        assertEquals(30, capturer.getMaxZoom());
        // The requested zoom of 50 exceeds max-zoom 30 and ends up as 30, both in the parameters
        // and in getCurrentZoom; setFlash returns 0 and selects torch.
        capturer.setZoom(50);
        assertEquals(0, capturer.setFlash(true));
        // Zoom and flash are applied on the camera thread, so the test waits for it before reading
        // the parameters.
        syncCameraThread();
        assertEquals(30, params.getZoom());
        assertEquals(30, capturer.getCurrentZoom());
        assertEquals("torch", params.getFlashMode());
    }

    @Test
    public void tapsFocusAndMeterTheTappedArea() throws Exception {
        Camera.Parameters params = Camera.open(0).getParameters();
        Camera1Capturer capturer = startCamera1();
        // The private camera field is read so the shadow can confirm that an autofocus was
        // requested.
        Camera camera = ReflectionHelpers.getField(capturer, "camera");
        // the middle of the screen is the middle of the camera's -1000..1000 space
        capturer.setMeteringAreas(160, 235);
        // The middle tap gives a 200-wide area centred on 0, from -100 to 100.
        assertEquals(new Rect(-100, -100, 100, 100), params.getMeteringAreas().get(0).rect);
        capturer.setFocusAreas(0, 0);
        // A tap at 0,0 would centre the area on -1000, giving -1100 to -900, but it is shifted to
        // -1000 to -800, so it stays the same size inside the bounds.
        assertEquals(new Rect(-1000, -1000, -800, -800), params.getFocusAreas().get(0).rect);
        assertEquals("auto", params.getFocusMode());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void recoversByTextureCaptureRetryAndFallback() throws Exception {
        // a buffer capture that performs badly moves to textures
        CameraXCapturer capturer = startCameraX();
        // The event is injected directly into the state listener; 1500 ms on the main looper lets
        // the delayed change run, which reports a stop, then a start, and renames the capturer
        // Camera2_TEX.
        capturer.stateListener.onEvent(VideoCapturerBase.CapturerEvent.LOW_PERFORMANCE, "slow");
        idleMain(1500);
        assertEquals("stopped", next());
        assertEquals("started true", next());
        assertEquals("Camera2_TEX", capturer.getName());
        capturer.stopCapture();
        assertEquals("stopped", next());

        // Camera1 buffers fail on this host (see README): one retry after 500 ms, then it gives up;
        // the camera thread waits until the capturer knows the app is in the foreground
        capturer = new CameraXCapturer(false, IVideoCapturer.Type.CAMERA1, false);
        capturer.initialize(app, helper, observer);
        CountDownLatch registered = holdCameraThread();
        // The start is requested while the camera thread is blocked, so its work runs only after
        // the latch opens.
        capturer.startCapture(640, 480, 30);
        registered.countDown();
        assertEquals("started false", next());
        syncCameraThread();
        // The first start has already failed; 400 ms is short of the 500 ms retry, so no event
        // arrives, while the next 1100 ms pass that mark and the single retry fails again; another
        // 1500 ms bring no third attempt.
        idleMain(400);
        assertEquals("Camera1_BUF", capturer.getName());
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
        idleMain(100 + 1000);
        assertEquals("started false", next());
        idleMain(1500);
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));

        // a Camera2 below the supported level: Camera1
        cameraManager().removeCamera("0");
        addCamera2("0", LENS_FACING_BACK, INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        // With a LEGACY Camera2 and the third argument true, the type still reads CAMERA2 at 400
        // ms; once the later delay has passed, the capturer has moved to Camera1 with textures,
        // reporting a stop then a start.
        capturer = new CameraXCapturer(false, IVideoCapturer.Type.CAMERA2, true);
        capturer.initialize(app, helper, observer);
        capturer.startCapture(640, 480, 30);
        idleMain(400);
        assertEquals(IVideoCapturer.Type.CAMERA2, capturer.getType());
        idleMain(100 + 1000);
        assertEquals("Camera1_TEX", capturer.getName());
        assertEquals("stopped", next());
        assertEquals("started true", next());
    }

    @Test
    public void reopensACameraThatFailedOnReturnToTheForeground() throws Exception {
        CameraPolicyCapturer capturer = new CameraPolicyCapturer(false);
        capturer.initialize(app, helper, observer);
        capturer.startCapture(1280, 720, 30);
        assertEquals("started true", next());
        // The disconnect drops the open Camera2 device, and the sync lets the camera thread handle
        // it before the foreground state changes.
        cameraManager().triggerDisconnect();
        syncCameraThread();
        ForegroundMonitor monitor = ForegroundMonitor.getInstance();
        monitor.onActivityStarted(null);
        // An activity start followed by a stop brings no reopen; only the next start, which leaves
        // an activity started, reopens the camera.
        monitor.onActivityStopped(null);
        assertNull(events.poll(100, TimeUnit.MILLISECONDS));
        monitor.onActivityStarted(null);
        assertEquals("started true", next());
    }

    @Test
    public void aSwitchWhileStoppedLeavesTheNextCaptureWorking() throws Exception {
        Camera2Capturer camera2 = startCamera2();
        camera2.stopCapture();
        assertEquals("stopped", next());
        // After stop, the Camera2 switch returns -1 and reports its failure through the switch
        // handler; a later initialize and start must still deliver frames.
        assertEquals(-1, camera2.switchCamera());
        assertEquals("post Message to camera thread failed", next());
        camera2.initialize(app, helper, observer);
        camera2.startCapture(1280, 720, 30);
        assertEquals("started true", next());
        deliverFrame();
        assertTrue(next().startsWith("frame 1280x720"));

        Camera1Capturer camera1 = startCamera1();
        camera1.stopCapture();
        assertEquals("stopped", next());
        camera1.switchCamera();
        // Camera1's switch while stopped reports its own message through the same switch handler.
        assertEquals("Camera is stopped.", next());
        camera1.initialize(app, helper, observer);
        camera1.startCapture(640, 480, 30);
        assertEquals("started true", next());
        camera1.switchCamera();
        assertEquals("started true", next());
        assertEquals("switched front true", next());

        // a start that fails drops the switch queued behind it
        Camera.Parameters params = Camera.open(0).getParameters();
        // The fps ranges are saved so they can be restored after removing them makes the next
        // start fail.
        String fpsRanges = params.get("preview-fps-range-values");
        params.remove("preview-fps-range-values");
        camera1 = new Camera1Capturer(false, true);
        camera1.setHandlers(null, switchHandler);
        camera1.initialize(app, helper, observer);
        CountDownLatch held = holdCameraThread();
        // The start and the switch both queue behind the held thread; the start fails and the
        // queued switch is dropped, since the next event after the restart is a start, not a
        // switch result.
        camera1.startCapture(640, 480, 30);
        camera1.switchCamera();
        held.countDown();
        assertEquals("started false", next());
        params.set("preview-fps-range-values", fpsRanges);
        camera1.startCapture(640, 480, 30);
        assertEquals("started true", next());
        camera1.switchCamera();
        assertEquals("started true", next());
        assertEquals("switched front true", next());
    }

    @Test
    public void stopCancelsAPendingRetry() throws Exception {
        CameraXCapturer capturer = startCameraX();
        // The error schedules a retry; stopping before the delay elapses means no restart appears
        // 1500 ms later, and dispose after a new start cancels a retry in the same way.
        capturer.stateListener.onEvent(VideoCapturerBase.CapturerEvent.ERROR, "failed");
        capturer.stopCapture();
        assertEquals("stopped", next());
        idleMain(1500);
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));

        capturer.initialize(app, helper, observer);
        capturer.startCapture(1280, 720, 30);
        assertEquals("started true", next());
        capturer.stateListener.onEvent(VideoCapturerBase.CapturerEvent.ERROR, "failed");
        capturer.dispose();
        idleMain(1500);
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void camera2ReportsTheFacingOfTheCameraItOpened() throws Exception {
        // a second switch while the first is still queued is ignored
        Camera2Capturer capturer = startCamera2();
        CountDownLatch held = holdCameraThread();
        // Both switches queue behind the held thread, but only one switch-done and one start
        // follow; Camera2 reports the switch before the start, the reverse of Camera1.
        capturer.switchCamera();
        capturer.switchCamera();
        held.countDown();
        assertEquals("switched front true", next());
        assertEquals("started true", next());
        deliverFrame();
        assertEquals("frame 1280x720@30 front", next());
        capturer.stopCapture();
        assertEquals("stopped", next());

        // a device whose only camera faces the front
        cameraManager().removeCamera("0");
        startCamera2();
        deliverFrame();
        assertEquals("frame 1280x720@30 front", next());
    }

    @Test
    public void camera2FocusesOnTheTapOnceAndARestartResetsZoomAndFrameRate() throws Exception {
        Camera2Capturer capturer = startCamera2();
        // The tap sets one focus region at the maximum weight, and afterwards the trigger reads
        // IDLE in the repeating request builder.
        capturer.setFocusAreas(160, 235);
        syncCameraThread();
        CaptureRequest.Builder request = ReflectionHelpers.getField(capturer, "requestBuilder");
        assertEquals(MeteringRectangle.METERING_WEIGHT_MAX, request.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getMeteringWeight());
        assertEquals(CaptureRequest.CONTROL_AF_TRIGGER_IDLE, (int) request.get(CaptureRequest.CONTROL_AF_TRIGGER));

        // Zoom 2 is within the 4x maximum, and the restart caused by the switch resets it to 0.
        capturer.setZoom(2);
        syncCameraThread();
        assertEquals(2, capturer.getCurrentZoom());
        capturer.switchCamera();
        assertEquals("switched front true", next());
        assertEquals("started true", next());
        assertEquals(0, capturer.getCurrentZoom());
        deliverFrame();
        assertEquals("frame 1280x720@30 front", next());
    }

    @Test
    public void oneCaptureFailureRaisesOneError() throws Exception {
        Camera2Capturer capturer = startCamera2();
        CameraCaptureSession.CaptureCallback callback = ReflectionHelpers.getField(capturer, "captureCallback");
        // The failure is built through its constructor with a null request and REASON_ERROR, then
        // posted on the camera thread, where the capturer's callbacks run.
        CaptureFailure failure = ReflectionHelpers.callConstructor(CaptureFailure.class,
                ClassParameter.from(CaptureRequest.class, null), ClassParameter.from(int.class, CaptureFailure.REASON_ERROR),
                ClassParameter.from(boolean.class, false), ClassParameter.from(int.class, 0),
                ClassParameter.from(long.class, 0L), ClassParameter.from(String.class, null));
        helper.getHandler().post(() -> callback.onCaptureFailed(null, null, failure));
        // The single failure produces one error naming its reason, and nothing else arrives within
        // 200 ms.
        assertEquals("CameraCaptureSession.CaptureCallback CaptureFailed: REASON_ERROR", next());
        assertNull(events.poll(200, TimeUnit.MILLISECONDS));
    }
}
