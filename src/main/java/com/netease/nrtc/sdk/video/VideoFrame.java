package com.netease.nrtc.sdk.video;

import com.netease.nrtc.engine.impl.VideoWorker;
import com.netease.nrtc.video.frame.JavaI420Buffer;
import com.netease.nrtc.video.frame.JavaNV21Buffer;

/**
 * A video frame: a pixel buffer, the rotation that makes it upright and its capture time. The
 * frame starts with one reference; the last release releases its buffer.
 */
public class VideoFrame {

    /** Byte formats: planar YUV 4:2:0, and Y with interleaved VU. */
    public static final int I420 = 1;
    /**
     * asBuffer compares these values exactly. Only I420 and NV21 have byte wrappers.
     */
    public static final int NV21 = 2;
    /** A GPU texture, which has no byte path. */
    public static final int TEXTURE = 16;

    /**
     * Pixel data with its own reference count (one on creation). Each operation returns a buffer
     * the caller must release, possibly this one retained.
     */
    public interface Buffer {
        int getFormat();

        int getWidth();

        int getHeight();

        /**
         * The result must be released even when it is this buffer retained.
         */
        Buffer toFormat(int format);

        /** Writes the packed pixels of this buffer's format to dst. */
        void toBytes(byte[] dst);

        void retain();

        void release();

        Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight);

        /** Rotates clockwise by 0, 90, 180 or 270 degrees (negative values count back). */
        Buffer rotate(int rotation);

        /** mirrorX reverses each row, mirrorY reverses the row order. */
        Buffer mirror(boolean mirrorX, boolean mirrorY);
    }

    /**
     * A buffer held in a GPU texture (format TEXTURE).
     */
    public interface TextureBuffer extends Buffer {
        enum Type { OES, RGB }
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampMs;
    private final VideoWorker refs;

    public VideoFrame(Buffer buffer, int rotation, long timestampMs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampMs = timestampMs;
        // The frame takes over the buffer's reference: its last release calls buffer.release once.
        this.refs = new VideoWorker(buffer::release, true);
    }

    /**
     * Wraps the bytes, without copying, as a buffer of a byte format.
     *
     * @throws IllegalAccessException for a format without a byte path, such as TEXTURE
     */
    public static Buffer asBuffer(byte[] data, int format, int width, int height) throws IllegalAccessException {
        switch (format) {
            case I420:
                // No copy is made, so later writes to data show through the buffer.
                return JavaI420Buffer.wrap(data, width, height);
            case NV21:
                return JavaNV21Buffer.wrap(data, width, height);
            default:
                // TEXTURE and any unknown int both end up here, as a checked exception.
                throw new IllegalAccessException("no byte buffer for format " + format);
        }
    }

    public Buffer getBuffer() {
        // Not retained. It stays valid only while the frame is; retain it to keep it longer.
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotatedWidth() {
        // 90 and 270, and negatives such as -90, swap the sides: a 640x480 buffer at 90 reports
        // width 480.
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    public void retain() {
        refs.retain();
    }

    public void release() {
        refs.release();
    }
}
