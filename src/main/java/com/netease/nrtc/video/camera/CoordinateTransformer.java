/*
 * Converts touch positions on the camera preview into rectangles in the Camera2 sensor
 * active-array coordinate space, for use as focus or metering regions. The constructor reads lens
 * facing, sensor orientation and active-array bounds and builds one matrix that mirrors, rotates,
 * then stretches preview coordinates onto the sensor array. Callers build a touch box with
 * computeFocusArea and pass it to toSensorRect.
 */
package com.netease.nrtc.video.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CameraCharacteristics;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.utility.video.VideoUtils;

public class CoordinateTransformer {
    private Matrix transformMatrix;
    private Rect previewRect;
    private RectF sensorRect;
    private int focusAreaSize = 200;

    public CoordinateTransformer(CameraCharacteristics characteristics, Context context) {
        if (context==null) {
            Trace.error("CoordinateTransformer", "context is null");
            // Returning here leaves previewRect, sensorRect and transformMatrix null.
            return;
        }
        previewRect = VideoUtils.getPreviewRect(context); // 获取预览View大小
        RectF previewRectF = toRectF(previewRect);
        if (isEmpty(previewRectF)) {
            Trace.error("CoordinateTransformer", "previewRect is null");
        }

        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        boolean mirror = (facing != null) && (facing == CameraCharacteristics.LENS_FACING_FRONT); // 是否是镜像（即是否是前置摄像头）
        Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // When the characteristic is missing, 90 degrees is assumed.
        int sensorOrientation = orientation == null ? 90 : orientation.intValue();

        Rect rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE); // 作用区域，必须是out sensor的像素大小
        sensorRect = new RectF(rect);

        transformMatrix = createTransformMatrix(mirror, sensorOrientation, previewRectF);
    }

    public Rect toSensorRect(RectF touchRect) {
        RectF sensorRectF = new RectF();
        // mapRect stores the bounding box of the mapped corners, so the rotated result is still a
        // well-ordered rectangle.
        transformMatrix.mapRect(sensorRectF, touchRect);
        return toRect(sensorRectF);
    }

    public float clamp(float x, float min, float max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public RectF computeFocusArea(float touchXOnScreen, float touchYOnScreen) {
        // focusAreaSize / 2 is integer division, so 200 gives 100. Near an edge the box shrinks
        // rather than shifts: a touch at x=50 on a preview spanning 0 to 1080 gives
        // left=clamp(-50,0,980)=0 and right=150, a box 150 wide.
        float left = clamp(touchXOnScreen - focusAreaSize / 2, previewRect.left, previewRect.right - focusAreaSize / 2);
        float top = clamp(touchYOnScreen - focusAreaSize / 2, previewRect.top, previewRect.bottom - focusAreaSize / 2);
        float right = clamp(touchXOnScreen + focusAreaSize / 2, previewRect.left, previewRect.right);
        float bottom = clamp(touchYOnScreen + focusAreaSize / 2, previewRect.top, previewRect.bottom);
        return new RectF(left, top, right, bottom);
    }

    public void setFocusAreaSize(int focusAreaSize) {
        this.focusAreaSize = focusAreaSize;
    }

    private Rect toRect(RectF rectF) {
        Rect rect = new Rect();
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
        return rect;
    }

    private Matrix createTransformMatrix(boolean mirror, int sensorOrientation, RectF previewRect) {
        Matrix matrix = new Matrix();
        // Need mirror for front camera
        matrix.setScale(mirror ? -1 : 1, 1);
        // postRotate appends the rotation after the scale, so points are mirrored first and then
        // rotated.
        matrix.postRotate(-sensorOrientation);

        // 摄像头预览取得的数据坐标系为PORTRAIT，经过选择转换为LANDSCAPE，需要旋正切割后和sensor坐标系匹配
       RectF mapToRect = previewRect;
        // Overwrites the local copy with its rotated bounds; at orientation 90, a 1080x1920
        // preview at the origin becomes left 0, top -1080, right 1920, bottom 0.
        matrix.mapRect(mapToRect);

        Matrix mapMatrix = new Matrix();
        //Matrix.ScaleToFit.FILL 拉伸到Sensor坐标系中
        boolean isSuccess = mapMatrix.setRectToRect(mapToRect, sensorRect, Matrix.ScaleToFit.FILL);
        if (!isSuccess) {
            Trace.error("CoordinateTransformer", "setRectToRect failed");
        }

        // The combined matrix applies the mirror and rotation first and the rect-to-rect mapping
        // second.
        matrix.setConcat(mapMatrix, matrix);

        return matrix;
    }

    private boolean isEmpty(RectF rect) {
        return rect.width() == 0 || rect.height() == 0;
    }

    private RectF toRectF(Rect rect) {
        return new RectF(rect);
    }
}
