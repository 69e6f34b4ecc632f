package com.netease.nrtc.sdk.video;

/**
 * A video source, such as a camera, that hands its frames to an observer.
 */
public interface IVideoCapturer {

    enum Type {
        CAMERA1,
        CAMERA2
    }

    interface VideoCapturerObserver {
        void onCapturerStarted(boolean success);

        void onCapturerStopped();

        void onFrameCaptured(VideoFrame frame, int fps, boolean isFront);
    }

    void startCapture(int width, int height, int frameRate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int frameRate);

    void dispose();

    Type getType();

    String getName();
}
