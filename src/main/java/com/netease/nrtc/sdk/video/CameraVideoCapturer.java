package com.netease.nrtc.sdk.video;

/**
 * A capturer backed by a device camera, with the camera's own controls.
 */
public interface CameraVideoCapturer extends IVideoCapturer {

    /**
     * The format in use (a CaptureFormat), or null before the first start.
     */
    Object getCurrentConfig();

    void setZoom(int level);

    int getCurrentZoom();

    int getMaxZoom();

    /**
     * Turns the torch on or off: 0 when the request is posted, 1 when capture is not running, 2
     * when the camera has no torch.
     */
    int setFlash(boolean on);

    int switchCamera();

    boolean hasMultipleCameras();

    /**
     * Meters exposure at a point of the preview, in screen pixels.
     */
    void setMeteringAreas(float x, float y);

    /**
     * Focuses at a point of the preview, in screen pixels.
     */
    void setFocusAreas(float x, float y);
}
