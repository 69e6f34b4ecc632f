/*
 * Reads Camera2 characteristics to produce capture sizes, fps ranges in a common unit and the list
 * of camera ids to expose. getFpsUnitFactor picks the multiplier that scaleFpsRanges then applies
 * to every range. getSupportedSizes turns the SurfaceTexture output sizes into IntSize, and on
 * older legacy-level devices keeps only sizes that match the sensor's aspect ratio. getCameraIds
 * keeps the first back camera, the first front camera and every external one.
 */
package com.netease.nrtc.video.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import com.netease.nrtc.base.IntSize;
import com.netease.nrtc.base.Trace;

import java.util.ArrayList;
import java.util.List;

public class Camera2Helper {

    /**
     * Only the first range decides the unit for the whole array: an upper bound of 30 gives 1000,
     * so 30 later becomes 30000, while 30000 gives 1. An empty array also gives 1000.
     */
    static int getFpsUnitFactor(Range<Integer>[] fpsRanges) {
        if (fpsRanges.length != 0) {
            // Factor for the reported ranges: values below 1000 are scaled by 1000.
            return fpsRanges[0].getUpper() < 1000 ? 1000 : 1;
        } else {
            return 1000;
        }
    }

    static List<IntSize> getSupportedSizes(CameraCharacteristics cameraCharacteristics) {
        final StreamConfigurationMap streamMap =
                cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        int hardwareLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        Size[] outputSizes = streamMap.getOutputSizes(SurfaceTexture.class);
        Rect activeArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        List<IntSize> sizes = toSizeList(outputSizes);

        // Below API 22 on LEGACY hardware only sizes with the active array's aspect ratio survive,
        // compared by cross-multiplying. A 4000x3000 array keeps 640x480 (4000*480 == 3000*640 ==
        // 1920000) but drops 1280x720 (2880000 vs 3840000).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 &&
                hardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
            List<IntSize> filters = new ArrayList<>();
            for (IntSize intSize : sizes) {
                if (activeArraySize.width() * intSize.getHeight()
                        == activeArraySize.height() * intSize.getWidth()) {
                    filters.add(intSize);
                }
            }
            sizes = filters;
        }
        return sizes;
    }

    private static List<IntSize> toSizeList(Size[] sizes) {
        List<IntSize> sizeList = new ArrayList<>();
        for (Size size : sizes) {
            sizeList.add(new IntSize(size.getWidth(), size.getHeight()));
        }
        return sizeList;
    }

    static List<CaptureFormat.FpsRange> scaleFpsRanges(Range<Integer>[] fpsList, int scale) {
        List<CaptureFormat.FpsRange> result = new ArrayList<>();
        for (Range<Integer> range : fpsList) {
            // Both bounds are multiplied by the same factor, so scale 1000 turns [15, 30] into
            // [15000, 30000] and scale 1 leaves them unchanged.
            result.add(new CaptureFormat.FpsRange(range.getLower() * scale, range.getUpper() * scale));
        }
        return result;
    }

    static ArrayList<String> getCameraIds(CameraManager cameraManager) {
        // These flags let only the first back-facing and the first front-facing id, in
        // getCameraIdList order, be listed; later ones are still counted for the log line. Every
        // external camera is listed.
        boolean shouldAddFront = true;
        boolean shouldAddBack = true;
        ArrayList<String> cameraList = new ArrayList<>();
        try {
            String[] devices = cameraManager.getCameraIdList();

            int frontCameraCount = 0, backCameraCount = 0, externalCameraCount = 0;
            for (String id : devices) {
                CameraCharacteristics info = cameraManager.getCameraCharacteristics(id);
                int facing = info.get(CameraCharacteristics.LENS_FACING);
                switch (facing) {
                    case CameraCharacteristics.LENS_FACING_BACK:
                        if (shouldAddBack) {
                            cameraList.add(id);
                            shouldAddBack = false;
                        }
                        backCameraCount++;
                        break;

                    case CameraCharacteristics.LENS_FACING_FRONT:
                        if (shouldAddFront) {
                            cameraList.add(id);
                            shouldAddFront = false;
                        }
                        frontCameraCount++;
                        break;
                    case CameraCharacteristics.LENS_FACING_EXTERNAL:
                        cameraList.add(id);
                        externalCameraCount++;
                        break;
                    // Ids with any other facing value are logged but neither listed nor counted.
                    default:
                        Trace.warn("Camera2Helper","unknown Camera facing: " + facing);
                }
            }
            Trace.info("Camera2Helper", "frontCameraCount: " + frontCameraCount + " backCameraCount " + backCameraCount
                    + " externalCameraCount " + externalCameraCount);
        } catch (SecurityException | CameraAccessException e) {
            e.printStackTrace();
            Trace.error("Camera2Helper", "getCamera characteristics failed");
            // On a permission or access failure the result is null rather than an empty list, so
            // callers have to check for null.
            return null;
        }
        return cameraList;
    }

}
