package com.netease.nrtc.video.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Whether H.264 hardware encoding is allowed (a switch) and possible (the platform lists a
 * hardware H.264 encoder).
 */
public final class VideoHardwareEncoderHelper {

    /**
     * On by default. volatile so a change made on one thread is seen by others.
     */
    private static volatile boolean enabled = true;

    private VideoHardwareEncoderHelper() {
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

    public static boolean isAvailable() {
        return hasHardwareAvc(true);
    }

    /**
     * A codec is software when its name is one of the platform's own (OMX.google., c2.android.,
     * c2.google.).
     */
    static boolean hasHardwareAvc(boolean encoder) {
        try {
            // REGULAR_CODECS leaves out codecs that are only for tunneled or secure playback. The
            // list is rebuilt on every call, with no caching.
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                String name = info.getName();
                // Skips codecs of the other direction and the platform's software codecs, matched
                // by name prefix.
                if (info.isEncoder() != encoder || name.startsWith("OMX.google.")
                        || name.startsWith("c2.android.") || name.startsWith("c2.google.")) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    // MIME types are compared without regard to case.
                    if ("video/avc".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        } catch (RuntimeException e) {
            // the codec list can't be read: no hardware codec to use
        }
        // Also false when the list holds no codec that matches.
        return false;
    }
}
