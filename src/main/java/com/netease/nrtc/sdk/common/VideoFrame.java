package com.netease.nrtc.sdk.common;

/**
 * A frame's bytes as handed to a VideoFilter, which may change them and every field in place.
 */
public class VideoFrame {
    /**
     * A filter may swap in a new array as well as change these bytes.
     */
    public byte[] data;
    /** The mirror image, filled by the filter when it sets dualInput. */
    public byte[] dataMirror;
    public boolean dualInput;
    public int width;
    public int height;
    public int dataLen;
    public int rotation;
    public int format;
}
