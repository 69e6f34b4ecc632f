package com.netease.nrtc.video.codec.selection;

import com.netease.nrtc.video.resolution.VideoCodecPolicy;

/**
 * The codec chosen for a stream.
 */
public class CodecSelection {

    /** Software encoder. */
    public static final int SOFTWARE_ENCODER = 1;
    /** Software decoder. */
    public static final int SOFTWARE_DECODER = 2;
    /** Hardware (MediaCodec) codec. */
    public static final int HARDWARE = 4;
    /** Software, while a hardware codec is there but not chosen. */
    public static final int HARDWARE_DISABLED = 5;

    public final int codec;
    /** The hardware codec's kind, or null when not told. */
    public final VideoCodecPolicy.HwCodecType hwType;

    /**
     * No hardware kind is given, so hwType is null.
     */
    public CodecSelection(int codec) {
        this(codec, null);
    }

    public CodecSelection(int codec, VideoCodecPolicy.HwCodecType hwType) {
        this.codec = codec;
        this.hwType = hwType;
    }

    /**
     * An override from the config: one of the codec numbers above, or 0 when it is none.
     */
    public static int parse(String override) {
        try {
            int codec = Integer.parseInt(override.trim());
            switch (codec) {
                case SOFTWARE_ENCODER:
                case SOFTWARE_DECODER:
                case HARDWARE:
                case HARDWARE_DISABLED:
                    return codec;
                default:
                    return 0;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
