package com.netease.nrtc.sdk.video;

import android.content.Context;

import com.netease.nrtc.video.gl.SurfaceTextureHelper;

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

        /**
         * This VideoFrame is this package's reference-counted frame, not the one handed to
         * filters.
         */
        void onFrameCaptured(VideoFrame frame, int fps, boolean isFront);
    }

    /**
     * Binds the capturer to its camera thread (the helper's) and the observer of its frames.
     */
    void initialize(Context context, SurfaceTextureHelper surfaceTextureHelper, VideoCapturerObserver observer);

    void startCapture(int width, int height, int frameRate);

    /**
     * Declared to throw InterruptedException, so callers must handle an interrupted stop.
     */
    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int frameRate);

    void dispose();

    Type getType();

    String getName();
}
