package com.netease.nrtc.sdk.common;

import java.nio.ByteBuffer;

/**
 * YUV 4:2:0 plane operations in Java.
 */
public final class YuvHelper {

    private YuvHelper() {
    }

    /** Bytes of a 4:2:0 frame: full Y plane and two half-resolution chroma planes. */
    public static int frameSize(int width, int height) {
        // Chroma sides round up for odd sizes. 640x480 gives 307200 + 2*320*240 = 460800 bytes,
        // and 3x3 gives 9 + 2*2*2 = 17.
        return width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2);
    }

    /**
     * Copies an Android YUV_420_888 image (planes with row strides, one pixel stride for U and V)
     * into tightly packed I420 planes.
     */
    public static void Android420ToI420(ByteBuffer srcY, int strideY, ByteBuffer srcU, int strideU,
            ByteBuffer srcV, int strideV, int pixelStrideUV, ByteBuffer dstY, ByteBuffer dstU,
            ByteBuffer dstV, int width, int height) {
        // Y has pixel stride 1. Destination planes are tightly packed, with row stride equal to
        // width.
        copyPlane(srcY, strideY, 1, dstY, width, height);
        // A pixelStrideUV of 2 reads every other byte, which separates U and V when they are
        // interleaved.
        copyPlane(srcU, strideU, pixelStrideUV, dstU, (width + 1) / 2, (height + 1) / 2);
        copyPlane(srcV, strideV, pixelStrideUV, dstV, (width + 1) / 2, (height + 1) / 2);
    }

    private static void copyPlane(ByteBuffer src, int rowStride, int pixelStride, ByteBuffer dst, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Absolute get and put, so neither buffer's position moves.
                dst.put(y * width + x, src.get(y * rowStride + x * pixelStride));
            }
        }
    }

    /**
     * Nearest-pixel crop of (x, y, cropWidth x cropHeight) from a plane, scaled to
     * dstWidth x dstHeight.
     */
    public static void cropScalePlane(byte[] src, int srcOffset, int srcStride, int x, int y, int cropWidth,
            int cropHeight, byte[] dst, int dstOffset, int dstWidth, int dstHeight) {
        for (int j = 0; j < dstHeight; j++) {
            // Integer division picks the nearest lower source row. A crop of 100 rows scaled to 50
            // reads rows y, y+2, y+4 and so on.
            int row = srcOffset + (y + j * cropHeight / dstHeight) * srcStride + x;
            for (int i = 0; i < dstWidth; i++) {
                dst[dstOffset + j * dstWidth + i] = src[row + i * cropWidth / dstWidth];
            }
        }
    }

    /**
     * Rotates a width x height plane clockwise by 90, 180 or 270 degrees.
     */
    public static void rotatePlane(byte[] src, int srcOffset, int width, int height, byte[] dst, int dstOffset, int rotation) {
        // The destination is tightly packed. For 90 and 270 it is height wide and width tall. Any
        // rotation other than 90 or 180, including 0, takes the 270 path. src and dst must not
        // share bytes.
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int to;
                if (rotation == 90) {
                    // In a 2-wide, 3-tall plane, pixel (0, 0) lands at index 2, the right end of
                    // the first 3-wide row.
                    to = i * height + (height - 1 - j);
                } else if (rotation == 180) {
                    to = (height - 1 - j) * width + (width - 1 - i);
                } else {
                    to = (width - 1 - i) * height + j;
                }
                dst[dstOffset + to] = src[srcOffset + j * width + i];
            }
        }
    }

    public static void mirrorPlane(byte[] src, int srcOffset, int width, int height, byte[] dst, int dstOffset,
            boolean mirrorX, boolean mirrorY) {
        for (int j = 0; j < height; j++) {
            // Both flags false copies the plane, and both true matches a 180-degree rotation. Rows
            // have stride width.
            int row = (mirrorY ? height - 1 - j : j) * width;
            for (int i = 0; i < width; i++) {
                dst[dstOffset + row + (mirrorX ? width - 1 - i : i)] = src[srcOffset + j * width + i];
            }
        }
    }
}
