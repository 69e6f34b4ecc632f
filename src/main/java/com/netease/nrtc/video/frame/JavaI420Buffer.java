/*
 * Holds an I420 frame in one heap byte array and exposes its planes as ByteBuffer views. Y starts
 * at 0, U at width*height and V right after U. toFormat, cropAndScale, rotate and mirror fill a
 * new array plane by plane through YuvHelper, using those offsets for source and destination. When
 * nothing would change, these calls retain this instance and return it. retain and release do
 * nothing, so callers can pair them as they would with any other buffer.
 */
package com.netease.nrtc.video.frame;

import com.netease.nrtc.sdk.common.YuvHelper;
import com.netease.nrtc.sdk.video.VideoFrame;

import java.nio.ByteBuffer;

/**
 * I420 pixels in one array: the Y plane (width x height), then U and V, each
 * ((width + 1) / 2) x ((height + 1) / 2).
 */
public class JavaI420Buffer implements VideoFrame.Buffer {

    private final byte[] data;
    private final int width;
    private final int height;

    private JavaI420Buffer(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(new byte[YuvHelper.frameSize(width, height)], width, height);
    }

    public static JavaI420Buffer wrap(byte[] i420, int width, int height) {
        return new JavaI420Buffer(i420, width, height);
    }

    private int sizeY() {
        return width * height;
    }

    /**
     * Chroma sides round up, so a 5x3 frame has 15 Y bytes and 3x2 = 6 bytes each for U and V, 27
     * in all.
     */
    private int sizeUV() {
        return ((width + 1) / 2) * ((height + 1) / 2);
    }

    public ByteBuffer getDataY() {
        // slice starts each view at position 0 with the plane's size as capacity, so readers don't
        // see the offset; the views share the array, so writes change this frame.
        return ByteBuffer.wrap(data, 0, sizeY()).slice();
    }

    public ByteBuffer getDataU() {
        return ByteBuffer.wrap(data, sizeY(), sizeUV()).slice();
    }

    public ByteBuffer getDataV() {
        return ByteBuffer.wrap(data, sizeY() + sizeUV(), sizeUV()).slice();
    }

    @Override
    public int getFormat() {
        return VideoFrame.I420;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public VideoFrame.Buffer toFormat(int format) {
        if (format == VideoFrame.I420) {
            retain();
            return this;
        }
        if (format != VideoFrame.NV21) {
            throw new IllegalArgumentException("can't convert I420 to format " + format);
        }
        // NV21 needs the same total length; only the chroma part is laid out differently.
        byte[] nv21 = new byte[data.length];
        System.arraycopy(data, 0, nv21, 0, sizeY());
        for (int i = 0; i < sizeUV(); i++) {
            // Each chroma index puts V in the even slot and U in the odd one after Y: i = 0 writes
            // V[0] to sizeY and U[0] to sizeY + 1.
            nv21[sizeY() + 2 * i] = data[sizeY() + sizeUV() + i];
            nv21[sizeY() + 2 * i + 1] = data[sizeY() + i];
        }
        return JavaNV21Buffer.wrap(nv21, width, height);
    }

    @Override
    public void toBytes(byte[] dst) {
        // dst must hold at least frameSize bytes, or arraycopy throws.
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
        JavaI420Buffer out = allocate(scaleWidth, scaleHeight);
        YuvHelper.cropScalePlane(data, 0, width, cropX, cropY, cropWidth, cropHeight,
                out.data, 0, scaleWidth, scaleHeight);
        // Chroma sides round up and the crop origin is halved, so a crop at (3, 1) sized 5x3 reads
        // a 3x2 chroma area from (1, 0).
        int cropW = (cropWidth + 1) / 2;
        int cropH = (cropHeight + 1) / 2;
        int scaleW = (scaleWidth + 1) / 2;
        int scaleH = (scaleHeight + 1) / 2;
        for (int plane = 0; plane < 2; plane++) {
            // plane 0 is U and plane 1 is V; the chroma source stride is (width + 1) / 2.
            YuvHelper.cropScalePlane(data, sizeY() + plane * sizeUV(), (width + 1) / 2, cropX / 2, cropY / 2,
                    cropW, cropH, out.data, out.sizeY() + plane * out.sizeUV(), scaleW, scaleH);
        }
        return out;
    }

    @Override
    public VideoFrame.Buffer rotate(int rotation) {
        // Brings any angle into 0..359, including negatives: -90 becomes 270 and 450 becomes 90.
        rotation = ((rotation % 360) + 360) % 360;
        if (rotation == 0) {
            retain();
            return this;
        }
        // Quarter turns swap the sides, so 640x480 turned by 90 gives a 480x640 buffer.
        JavaI420Buffer out = rotation == 180 ? allocate(width, height) : allocate(height, width);
        YuvHelper.rotatePlane(data, 0, width, height, out.data, 0, rotation);
        for (int plane = 0; plane < 2; plane++) {
            YuvHelper.rotatePlane(data, sizeY() + plane * sizeUV(), (width + 1) / 2, (height + 1) / 2,
                    out.data, out.sizeY() + plane * out.sizeUV(), rotation);
        }
        return out;
    }

    @Override
    public VideoFrame.Buffer mirror(boolean mirrorX, boolean mirrorY) {
        if (!mirrorX && !mirrorY) {
            retain();
            return this;
        }
        JavaI420Buffer out = allocate(width, height);
        YuvHelper.mirrorPlane(data, 0, width, height, out.data, 0, mirrorX, mirrorY);
        for (int plane = 0; plane < 2; plane++) {
            int offset = sizeY() + plane * sizeUV();
            // Mirroring keeps the size, so source and output chroma offsets are equal.
            YuvHelper.mirrorPlane(data, offset, (width + 1) / 2, (height + 1) / 2, out.data, offset, mirrorX, mirrorY);
        }
        return out;
    }
}
