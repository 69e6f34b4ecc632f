package com.netease.nrtc.sdk.common;

/**
 * Orientation and mirroring of a frame handed to VideoFilter.filterFrames.
 */
public class VideoFilterParameter {
    /**
     * Public and unchecked, so any int is accepted for either rotation.
     */
    public int displayRotation;
    public int frameRotation;
    public boolean isExternalMirror;
    public boolean isInternalMirrored;
}
