/*
 * Runs frames through the registered filter chain on a single named executor thread and passes the
 * result to the subclass's processFrame. process admits at most three frames in flight through a
 * PermitGate and reports any others through the drop callback. It retains the frame and the state
 * until the posted task finishes. resetFilters resets and clears the filters on that thread and
 * then quits it.
 */
package com.netease.nrtc.video.process;

import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.utility.PermitGate;
import com.netease.nrtc.video.channel.FrameDropCallback;
import com.netease.nrtc.video.channel.NamedExecutor;

import java.util.LinkedList;
import java.util.List;

public abstract class VideoProcessor {

    private List<FrameFilter> filters = new LinkedList<>();
    /**
     * A per-thread working copy, refilled from filters under the lock for each frame and cleared
     * afterwards, so a filter added mid-frame applies from the next frame.
     */
    private ThreadLocal<List<FrameFilter>> threadFilters = new ThreadLocal<>();
    private PermitGate limiter = new PermitGate(3); // 限制同时在处理管线的帧的数量
    private final NamedExecutor processThread;

    protected VideoProcessor() {
        this.processThread = new NamedExecutor("nrtc_v_process");
        this.processThread.start();
    }

    public void process(ProcessState state, VideoFrame videoFrame, FrameDropCallback drop) {
        if (!limiter.tryAcquire()) {
            drop.onFrameDropped();
            return;
        }

        videoFrame.retain();
        state.start();
        // A post that fails never runs the task, so the retain, the start and the permit are
        // undone here instead.
        if (!processThread.post(() -> {
            VideoFrame frame = videoFrame;
            List<FrameFilter> filters = threadFilters.get();
            if (filters == null) {
                filters = new LinkedList<>();
                threadFilters.set(filters);
            }
            synchronized (this) {
                filters.addAll(this.filters);
            }
            int filterLen = filters.size();
            if (filterLen > 0) {
                for (int i = 0; i < filterLen; i++) {
                    VideoFrame newFrame = filters.get(i).apply(state, frame);
                    if (frame == newFrame) {
                        // we need to increase reference count of output video frame
                        // by 1 so that it will not be released after returning from
                        // filter's apply().
                        frame.retain();
                    }
                    if (i == filterLen - 1) {
                        processFrame(state, newFrame);
                        newFrame.release();
                    }
                    // Each step releases the previous frame: with filters A and B, the input is
                    // released after A, A's output after B, and B's output after processFrame.
                    frame.release();
                    frame = newFrame;
                }
            } else {
                processFrame(state, frame);
                frame.release();
            }
            state.stop();
            limiter.release();
            filters.clear();
        })) {
            videoFrame.release();
            state.stop();
            limiter.release();
        }
    }

    public abstract void processFrame(ProcessState state, VideoFrame frame);

    public void addFilter(FrameFilter filter) {
        synchronized (this) {
            filters.add(filter);
        }
    }

    public void resetFilters() {
        processThread.post(() -> {
            synchronized (this) {
                for (int i = 0; i < filters.size(); ++i) {
                    filters.get(i).reset();
                }
                filters.clear();
            }
            // The quit runs after the reset on the same thread, so frames queued ahead of this
            // task still pass through the old filters.
            processThread.quit();
        });
    }
}
