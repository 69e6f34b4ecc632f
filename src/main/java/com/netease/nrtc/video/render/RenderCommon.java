package com.netease.nrtc.video.render;

import android.graphics.Matrix;

public final class RenderCommon {

    private RenderCommon() {
    }

    /**
     * A GL 4x4 column-major matrix of 2D texture coordinates (x, y, w) as an android Matrix.
     */
    public static Matrix toAndroidMatrix(float[] matrix4x4) {
        Matrix matrix = new Matrix();
        // Android's Matrix is row-major: this keeps rows and columns 0, 1 and 3 of the
        // column-major GL matrix and drops z.
        matrix.setValues(new float[] {
                matrix4x4[0], matrix4x4[4], matrix4x4[12],
                matrix4x4[1], matrix4x4[5], matrix4x4[13],
                matrix4x4[3], matrix4x4[7], matrix4x4[15]});
        return matrix;
    }
}
