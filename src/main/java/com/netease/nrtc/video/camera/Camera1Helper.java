/*
 * Converts the legacy android.hardware.Camera sizes and fps ranges into the SDK's IntSize and
 * FpsRange types. It also answers camera-count and front-facing queries through the static Camera
 * API.
 */
package com.netease.nrtc.video.camera;

import android.hardware.Camera;

import com.netease.nrtc.base.IntSize;
import com.netease.nrtc.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class Camera1Helper {
    static List<IntSize> convertCameraSizes(List<Camera.Size> sizeList) {
        List<IntSize> supportedSizes = new ArrayList<>();
        for (Camera.Size size : sizeList) {
            supportedSizes.add(new IntSize(size.width, size.height));
        }
        return supportedSizes;
    }

    static List<CaptureFormat.FpsRange> toRangeList(List<int[]> rangeList) {
        List<CaptureFormat.FpsRange> ranges = new ArrayList<>();
        for (int[] array : rangeList) {
            // Index 0 is read as the lower bound and index 1 as the upper; the values are copied
            // as they are, with no unit scaling.
            ranges.add(new CaptureFormat.FpsRange(array[0], array[1]));
        }
        return ranges;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();

    }

    static boolean isFrontFacing(Camera.CameraInfo cameraInfo) {
        return cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public static boolean isFrontCamera(int cameraIndex) {
        boolean isFront = false;

        // An index outside 0..count-1, or a getCameraInfo failure, yields false, so a false result
        // can also mean an invalid or unreadable camera rather than a back camera.
        if (cameraIndex >= 0 && cameraIndex < getCameraCount()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            try {
                Camera.getCameraInfo(cameraIndex, info);
                isFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            } catch (Exception e) {
                Trace.error("Camera1Helper_J", "getCameraInfo failed on index " + cameraIndex
                        + " :" + e.getMessage());
            }
        }

        return isFront;
    }
}
