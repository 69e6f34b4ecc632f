package com.netease.nrtc.video.codec;

/**
 * Whether H.264 hardware decoding is allowed (a switch) and possible (the platform lists a
 * hardware H.264 decoder).
 */
public final class VideoHardwareDecoderHelper {

    /**
     * On by default. volatile so a change made on one thread is seen by others.
     */
    private static volatile boolean enabled = true;

    private VideoHardwareDecoderHelper() {
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Scans the decoder list on every call and ignores the enabled switch.
     */
    public static boolean isAvailable() {
        return VideoHardwareEncoderHelper.hasHardwareAvc(false);
    }
}
