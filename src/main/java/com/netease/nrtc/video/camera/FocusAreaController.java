/*
 * Turns a touch point into Camera1 focus or metering areas. focusAt computes a rect in the
 * camera's -1000..1000 area space from the point, the display size and its rotation. It applies
 * the rect as a metering area, or as a focus area in auto mode followed by an autofocus run. The
 * autofocus callback reports the touched screen rect and then returns the camera to
 * continuous-video focus where supported. setCamera must supply a camera first, and after reset
 * every call does nothing.
 */
package com.netease.nrtc.video.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.video.capture.VideoCapturerBase;

import java.util.ArrayList;
import java.util.List;

public class FocusAreaController {
    private Context context;
    private String TAG = "AreaFocus";
    private android.hardware.Camera camera;
    private Camera.AutoFocusCallback autoFocusCallback;
    private VideoCapturerBase.FocusCallback focusCallback;
    /**
     * Screen-pixel square around the last touch, written by computeFocusRect and reported by the
     * autofocus callback.
     */
    private Rect lastFocusRect;

    FocusAreaController(Context context) {
        this.context = context;
        // On success the callback receives the screen rect of the touch, on failure null; either
        // way autofocus is cancelled and continuous-video focus is restored if the camera lists
        // it.
        this.autoFocusCallback = (success, camera) -> {
            Trace.info(TAG, "Camera AreaFocus success:" + success + " Rect: " + lastFocusRect);
            if (focusCallback != null) {
                focusCallback.onAreaFocused(success ? lastFocusRect : null);
            }
            try {
                camera.cancelAutoFocus();
                camera.autoFocus(null);
                Camera.Parameters params = camera.getParameters();
                List<String> supportedFocusModes = params.getSupportedFocusModes();
                if (supportedFocusModes != null && supportedFocusModes
                        .contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    Trace.info(TAG, "set focus mode continuous-video");
                }
                // Failures while restoring the mode are only logged; the focus result has already
                // been reported.
                camera.setParameters(params);
            } catch (Exception e) {
                Trace.error(TAG, "Camera AreaFocus reset FOCUS_MODE_CONTINUOUS_VIDEO failed:" + e.getMessage());
            }
        };
    }

    void setCamera(android.hardware.Camera camera) {
        this.camera = camera;
    }

    /**
     * Clearing camera and autoFocusCallback makes focusAt do nothing from now on, since setCamera
     * alone does not restore the callback.
     */
    void reset() {
        this.context = null;
        this.camera = null;
        this.autoFocusCallback = null;
        this.focusCallback = null;
    }

    /**
     * x and y are divided by the display width and height, so they are display pixel coordinates;
     * focusRectSize is the rect side both in area units and in screen pixels.
     */
    void focusAt(float sensorX, float sensorY, int focusRectSize, boolean usingMeteringOnly) {
        if (this.camera != null && autoFocusCallback != null) {
            try {
                Rect meteringRect = computeFocusRect(sensorX, sensorY, 1.0f, focusRectSize);
                Camera.Parameters params = camera.getParameters();
                Rect focusRect = null;
                // Focus mode cancels any running autofocus and switches to auto mode so the new
                // area is used.
                if (!usingMeteringOnly) {
                    camera.cancelAutoFocus();
                    focusRect = computeFocusRect(sensorX, sensorY, 1.0f, focusRectSize);
                    params.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_AUTO);
                    // Returns before setParameters when the camera supports no focus areas, so no
                    // parameter change is applied, though autofocus was already cancelled.
                    if (params.getMaxNumFocusAreas() <= 0) {
                        return;
                    }
                    List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                    focusAreas.add(new Camera.Area(focusRect, 1000));
                    params.setFocusAreas(focusAreas);
                }

                // Metering areas are set only in metering-only mode; a focus request leaves
                // metering as it was.
                if (params.getMaxNumMeteringAreas() > 0 && usingMeteringOnly) {
                    List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
                    meteringAreas.add(new Camera.Area(meteringRect, 1000));
                    params.setMeteringAreas(meteringAreas);
                }
                try {
                    // A rejected parameter set is only logged, and autofocus below still starts.
                    this.camera.setParameters(params);
                } catch (Exception e) {
                    Trace.error(TAG, "focusArea failed: " + e.getMessage());
                }

                if (!usingMeteringOnly) {
                    this.camera.autoFocus(autoFocusCallback);
                }
            } catch (Exception e) {
                Trace.warn(TAG, "Camera AreaFocus failed:" + e.getMessage());
            }
        }

    }

    /**
     * Falls back to ROTATION_0 without a context.
     */
    private int getDisplayRotation() {
        if (this.context == null) {
            return 0;
        }
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return window.getDefaultDisplay().getRotation();
    }

    // Maps a screen point to a camera area rect in the -1000..1000 coordinate space.
    private Rect computeFocusRect(float touchX, float touchY, float coefficient, int focusRectSize) {
        if (context == null) {
            return null;
        }

        // With coefficient 1.0 this is focusRectSize truncated to an int.
        int intCoefficient = Float.valueOf(focusRectSize * coefficient).intValue();
        int displayRotation = getDisplayRotation();
        Rect rect;
        float left;
        float top;
        float right;
        float bottom;
        int centerX = 0;
        int centerY = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // Screen rect centered on the touch with an integer half-size: touch (540, 480) with size
        // 200 gives (440, 380, 640, 580).
        lastFocusRect = new Rect(
                Math.round((touchX - (focusRectSize / 2))),
                Math.round((touchY - (focusRectSize / 2))),
                Math.round(((focusRectSize / 2) + touchX)),
                Math.round(((focusRectSize / 2) + touchY)));

        // Rotations 90 and 270 mirror the X axis, and 90 also mirrors Y; any other value leaves
        // the center at 0, 0.
        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                centerX = (int) (touchX / screenWidth * 2000 - 1000);
                centerY = (int) (touchY / screenHeight * 2000 - 1000);
                break;
            case Surface.ROTATION_90:
                centerX = (int) (-(touchX / screenWidth) * 2000 + 1000);
                centerY = (int) (-(touchY / screenHeight) * 2000 + 1000);
                break;
            case Surface.ROTATION_270:
                centerX = (int) (-(touchX / screenWidth) * 2000 + 1000);
                centerY = (int) (touchY / screenHeight * 2000 - 1000);
                break;
            default:
                break;
        }
        // The screen Y center sets the rect's left edge and the X center its top. For rotation 0,
        // a 1080 by 1920 display, touch (540, 480) and size 200, centerX is 0 and centerY -500,
        // giving left -600 and top -100.
        left = clamp(centerY - intCoefficient / 2, -1000, 1000);
        top = clamp(centerX - intCoefficient / 2, -1000, 1000);

        // Only the far edge is clipped, so a rect near the border shrinks: left 950 with size 200
        // gives right 1000 and a width of 50.
        right = left + intCoefficient;
        if (right > 1000) {
            right = 1000;
        } else if (right < -1000) {
            right = -1000;
        }

        bottom = top + intCoefficient;
        if (bottom > 1000) {
            bottom = 1000;
        } else if (bottom < -1000) {
            bottom = -1000;
        }
        RectF focusRect = new RectF(left, top, right, bottom);

        rect = new Rect(Math.round(focusRect.left), Math.round(focusRect.top),
                Math.round(focusRect.right), Math.round(focusRect.bottom));
        return rect;
    }

    private int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
