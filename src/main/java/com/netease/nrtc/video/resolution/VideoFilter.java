package com.netease.nrtc.video.resolution;

import com.netease.nrtc.sdk.common.VideoFilterParameter;

/**
 * The user's filter of outgoing frames (for example a beauty filter).
 */
public interface VideoFilter {

    /**
     * Filters frame.data in place; may change the frame's size, rotation and format, and fill
     * dataMirror and set dualInput when maybeDualInput.
     *
     * @return true if the frame was filtered
     */
    boolean filterBytes(com.netease.nrtc.sdk.common.VideoFrame frame, boolean maybeDualInput);

    /**
     * Writes the filtered frame to out[0] and optionally its mirror image to out[1].
     *
     * @return true if the frame was filtered
     */
    boolean filterFrames(com.netease.nrtc.sdk.video.VideoFrame in, com.netease.nrtc.sdk.video.VideoFrame[] out,
            VideoFilterParameter parameter);
}
