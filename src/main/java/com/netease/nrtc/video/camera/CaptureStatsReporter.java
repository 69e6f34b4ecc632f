package com.netease.nrtc.video.camera;

import android.os.Handler;
import android.os.Looper;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.video.capture.VideoCapturerBase;

/**
 * Counts captured frames on the camera thread it is created on, logs the frame rate every two
 * seconds and reports a freeze when no frame came for two periods in a row.
 */
class CaptureStatsReporter {
    private static final int PERIOD_MS = 2000;

    private final VideoCapturerBase.CameraEventsHandler eventsHandler;
    /**
     * Must be created on a thread with a Looper. The check runs on that thread, so the counters
     * need no locking as long as frameCaptured is called there too.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    private int frames;
    private int idlePeriods;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // frames * 1000 / PERIOD_MS: 60 frames in one period logs 30 fps.
            Trace.info("CaptureStats", "camera fps: " + frames * 1000 / PERIOD_MS);
            // Any frame in a period resets the idle count.
            idlePeriods = frames == 0 ? idlePeriods + 1 : 0;
            frames = 0;
            // Compares with exactly 2, so one stall is reported once. A new report comes only
            // after frames resume and stop again.
            if (idlePeriods == 2 && eventsHandler != null) {
                eventsHandler.onCameraFreeze("Camera delivered no frame for " + 2 * PERIOD_MS + " ms");
            }
            // Reposts itself until release removes it.
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    CaptureStatsReporter(VideoCapturerBase.CameraEventsHandler eventsHandler) {
        this.eventsHandler = eventsHandler;
        handler.postDelayed(check, PERIOD_MS);
    }

    void frameCaptured() {
        frames++;
    }

    /**
     * Only stops the periodic check. The counters keep their values.
     */
    void release() {
        handler.removeCallbacks(check);
    }
}
