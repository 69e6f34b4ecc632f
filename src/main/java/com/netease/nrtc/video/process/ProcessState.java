/*
 * Holds the per-frame camera and pipeline settings that VideoProcessor and every filter read and
 * write, pooled through a SynchronizedObjectPool built with size 2. obtain takes an instance from
 * the pool and calls start, which retains a VideoWorker, and stop releases it. The worker's
 * callback resets every field, releases the mirror frame and returns the instance to the pool. The
 * derived getters combine the stored rotations and mirror flags into the decisions used by the
 * crop, filter and rotation stages.
 */
package com.netease.nrtc.video.process;

import com.netease.nrtc.base.pool.SynchronizedObjectPool;
import com.netease.nrtc.engine.impl.VideoWorker;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.video.resolution.Resolution;

import java.util.concurrent.atomic.AtomicInteger;

public class ProcessState {

    private static final AtomicInteger idCounter = new AtomicInteger();
    /**
     * Shared by all instances; states come back here only through the worker callback.
     */
    private static StatePool pool = new StatePool(2);

    /**
     * Each obtain takes a worker reference through start, which a later stop has to balance.
     */
    public static ProcessState obtain() {
        ProcessState state = (ProcessState) pool.acquire();
        state.start();
        return state;
    }

    private final int sequenceNumber;
    private final VideoWorker worker;

    private boolean frontCamera;
    private int sensorRotation;
    private int baseRotation;
    private int deviceRotation;
    private int cameraOffset;
    private boolean mirrorX;
    private boolean mirrorY;
    private boolean flipped;
    private int outputRotation;
    private Resolution targetSize;
    private int pendingRotation;

    private boolean renderEnabled;
    private boolean mirrorEnabled;
    private int frameRotation;
    private int bufferFormat;

    private VideoFrame mirrorFrame;

    private ProcessState(int seq) {
        this.sequenceNumber = seq;
        // The state is cleared before it goes back to the pool, so a reused instance carries no
        // settings or mirror frame from an earlier frame.
        this.worker = new VideoWorker(() -> {
            reset();
            pool.release(this);
        }, false);
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public void setSensorRotation(int rotation) {
        this.sensorRotation = rotation;
    }

    public int getSensorRotation() {
        return this.sensorRotation;
    }

    public int getFrameRotation() {
        return this.frameRotation;
    }

    public void setFrameRotation(int rotation) {
        this.frameRotation = rotation;
    }

    public int getDisplayRotation() {
        // Display rotation is the inverse of the total: device 90 plus offset 90 gives total 180
        // and display 180, while device 90 with offset 0 gives 270.
        return (360 - getTotalRotation()) % 360;
    }

    public int getBaseRotation() {
        return baseRotation;
    }

    public void setBaseRotation(int baseRotation) {
        this.baseRotation = baseRotation;
    }

    public int getDeviceRotation() {
        return deviceRotation;
    }

    public void setDeviceRotation(int deviceRotation) {
        this.deviceRotation = deviceRotation;
    }

    public int getCameraOffset() {
        return cameraOffset;
    }

    public void setCameraOffset(int cameraOffset) {
        this.cameraOffset = cameraOffset;
    }

    public int getTotalRotation() {
        return (getDeviceRotation() + getCameraOffset()) % 360;
    }

    /**
     * A front camera subtracts the offset and a back camera adds it; base 270 with offset 90 gives
     * 180 for front and 0 for back.
     */
    public int getFinalRotation() {
        return isFrontCamera() ?
                (getBaseRotation() + 360 - getCameraOffset()) % 360 :
                (getBaseRotation() + getCameraOffset()) % 360;
    }

    public boolean isMirrorX() {
        // The mirror flags count only on a front camera; on a back camera both getters return
        // false whatever was stored.
        return isFrontCamera() && mirrorX;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
    }

    public boolean isMirrorY() {
        return isFrontCamera() && mirrorY;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
    }

    /**
     * isMirrored means both axes are set and isSingleMirror means exactly one; both false means no
     * mirroring.
     */
    public boolean isMirrored() {
        return isMirrorX() && isMirrorY();
    }

    public boolean isSingleMirror() {
        return isMirrorX() != isMirrorY();
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * The needsMirrorFrame checks hold for the one set axis when the filter reported flipped
     * output; the needsInverseMirror checks cover the same axis without flipped output.
     */
    public boolean needsMirrorFrameX() {
        return isMirrorX() && isSingleMirror() && flipped;
    }

    public boolean needsMirrorFrameY() {
        return isMirrorY() && isSingleMirror() && flipped;
    }

    public int getMirrorRotation() {
        return getFinalRotation() == 90 || getFinalRotation() == 270 ?
                (!isMirrored() ? 270 : 90) :
                0;
    }

    public void setOutputRotation(int outputRotation) {
        this.outputRotation = outputRotation;
    }

    public int getOutputRotation() {
        return outputRotation;
    }

    public Resolution getTargetSize() {
        return targetSize;
    }

    public void setTargetSize(Resolution targetSize) {
        this.targetSize = targetSize;
    }

    public int getPendingRotation() {
        return pendingRotation;
    }

    public void setPendingRotation(int pendingRotation) {
        this.pendingRotation = pendingRotation;
    }

    public int getCorrectionRotation() {
        // The correction undoes the pending rotation plus the camera offset: pending 90 with
        // offset 90 gives 180, and pending 0 with offset 0 gives 0 thanks to the outer modulo.
        return (360 - ((getPendingRotation() + cameraOffset) % 360)) % 360;
    }

    public boolean needsInverseMirrorX() {
        return isMirrorX() && isSingleMirror() && !flipped;
    }

    public boolean needsInverseMirrorY() {
        return isMirrorY() && isSingleMirror() && !flipped;
    }

    public void setRenderEnabled(boolean enabled) {
        this.renderEnabled = enabled;
    }

    public void setMirrorEnabled(boolean enabled) {
        this.mirrorEnabled = enabled;
    }

    public boolean isRenderEnabled() {
        return this.renderEnabled;
    }

    public boolean isMirrorEnabled() {
        return this.mirrorEnabled;
    }

    public void setBufferFormat(int format) {
        this.bufferFormat = format;
    }

    public int getBufferFormat() {
        return this.bufferFormat;
    }

    /**
     * The state owns its mirror frame: storing a new frame or null releases the previous one, so a
     * caller must not release a frame after handing it over.
     */
    public void setMirrorFrame(VideoFrame mirrorFrame) {
        if (this.mirrorFrame != null) {
            this.mirrorFrame.release();
        }
        this.mirrorFrame = mirrorFrame;
    }

    public VideoFrame getMirrorFrame() {
        return this.mirrorFrame;
    }

    private void reset() {
        setMirrorFrame(null);
        frontCamera = false;
        sensorRotation = 0;
        baseRotation = 0;
        deviceRotation = 0;
        cameraOffset = 0;

        mirrorX = false;
        mirrorY = false;
        flipped = false;

        outputRotation = 0;
        targetSize = null;
        pendingRotation = 0;

        renderEnabled = false;
        mirrorEnabled = false;
        frameRotation = 0;
        bufferFormat = 0;
    }

    public void start() {
        worker.retain();
    }

    public void stop() {
        worker.release();
    }

    private static class StatePool extends SynchronizedObjectPool {

        @Override
        public Object create() {
            return newState();
        }

        StatePool(int maxSize) {
            super(maxSize);
        }

        public ProcessState newState() {
            return new ProcessState(idCounter.incrementAndGet());
        }
    }
}
