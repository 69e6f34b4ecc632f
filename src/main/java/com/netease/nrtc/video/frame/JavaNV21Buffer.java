/*
 * Holds an NV21 frame in one heap byte array. cropAndScale, rotate and mirror first build an I420
 * copy with toI420, then run the same operation on that JavaI420Buffer and release the copy, so
 * their results are always I420. toFormat(I420) returns such a copy, and toFormat(NV21) returns
 * this instance. retain and release do nothing.
 */
package com.netease.nrtc.video.frame;

import com.netease.nrtc.sdk.common.YuvHelper;
import com.netease.nrtc.sdk.video.VideoFrame;


/**
 * NV21 pixels: the Y plane, then V and U interleaved at half resolution. Crop, scale, rotate and
 * mirror give I420 buffers.
 */
public class JavaNV21Buffer implements VideoFrame.Buffer {

    private final byte[] data;
    private final int width;
    private final int height;

    private JavaNV21Buffer(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public static JavaNV21Buffer wrap(byte[] nv21, int width, int height) {
        return new JavaNV21Buffer(nv21, width, height);
    }

    @Override
    public int getFormat() {
        return VideoFrame.NV21;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Copies Y unchanged, then splits the interleaved chroma: for 4x2 (sizeY 8, sizeUV 2), data[8]
     * goes to V at out[10] and data[9] to U at out[8].
     */
    private JavaI420Buffer toI420() {
        int sizeY = width * height;
        int sizeUV = ((width + 1) / 2) * ((height + 1) / 2);
        byte[] out = new byte[YuvHelper.frameSize(width, height)];
        System.arraycopy(data, 0, out, 0, sizeY);
        for (int i = 0; i < sizeUV; i++) {
            out[sizeY + sizeUV + i] = data[sizeY + 2 * i];
            out[sizeY + i] = data[sizeY + 2 * i + 1];
        }
        return JavaI420Buffer.wrap(out, width, height);
    }

    @Override
    public VideoFrame.Buffer toFormat(int format) {
        if (format == VideoFrame.NV21) {
            retain();
            return this;
        }
        if (format != VideoFrame.I420) {
            throw new IllegalArgumentException("can't convert NV21 to format " + format);
        }
        return toI420();
    }

    @Override
    public void toBytes(byte[] dst) {
        // No conversion happens, so dst receives the NV21 bytes as stored.
        System.arraycopy(data, 0, dst, 0, YuvHelper.frameSize(width, height));
    }

    /**
     * The pixels are plain heap memory, so there is nothing to free on the last release.
     */
    @Override
    public void retain() {
    }

    @Override
    public void release() {
    }

    @Override
    public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
        // Each call allocates a full I420 copy before the operation allocates its own output.
        JavaI420Buffer i420 = toI420();
        VideoFrame.Buffer out = i420.cropAndScale(cropX, cropY, cropWidth, cropHeight, scaleWidth, scaleHeight);
        i420.release();
        return out;
    }

    @Override
    public VideoFrame.Buffer rotate(int rotation) {
        JavaI420Buffer i420 = toI420();
        // With a rotation of 0, out is the I420 copy itself, retained before this release, so the
        // caller still gets a complete buffer.
        VideoFrame.Buffer out = i420.rotate(rotation);
        i420.release();
        return out;
    }

    @Override
    public VideoFrame.Buffer mirror(boolean mirrorX, boolean mirrorY) {
        JavaI420Buffer i420 = toI420();
        VideoFrame.Buffer out = i420.mirror(mirrorX, mirrorY);
        i420.release();
        return out;
    }
}
