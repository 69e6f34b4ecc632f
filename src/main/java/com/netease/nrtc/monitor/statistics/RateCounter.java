/*
 * Records timestamped byte counts in a fixed history of 90 samples and turns those from the last
 * two seconds into a frame rate and a bit rate. Callers add samples as they arrive and call update
 * to recompute. The getters only return what the last update stored. Every method takes the same
 * lock.
 */
package com.netease.nrtc.monitor.statistics;

import android.os.SystemClock;

import java.util.Arrays;

public class RateCounter {

    private final static  int MEMORIZE_COUNT = 90;
    private final static  int SAMPLE_LENGTH = 2000; // ms
    private final Object lock = new Object();

    /**
     * Index 0 always holds the newest sample; each add shifts the others one slot toward the end,
     * dropping the oldest.
     */
    private long timestamps[] = new long[MEMORIZE_COUNT];
    private long bitCounts[] = new long[MEMORIZE_COUNT];

    private long bitRate;
    private int frameRate;

    RateCounter() { }

    public void reset() {
        synchronized(lock) {
            Arrays.fill(timestamps, 0);
            Arrays.fill(bitCounts, 0);
        }
    }

    public void add(long byteCount) {
        synchronized(lock) {
            long now = SystemClock.elapsedRealtime();
            // A zero timestamp in slot 0 means the history is empty, so the first sample is
            // written in place without shifting.
            if (timestamps[0] != 0) {
                System.arraycopy(timestamps, 0, timestamps, 1, MEMORIZE_COUNT - 1);
                System.arraycopy(bitCounts, 0, bitCounts, 1, MEMORIZE_COUNT - 1);
            }
            timestamps[0] = now;
            bitCounts[0] = byteCount * 8;
        }
    }

    // Derives per-second rates from the samples taken within the last SAMPLE_LENGTH ms.
    public void update() {
        synchronized(lock) {
            long now = SystemClock.elapsedRealtime();
            int frameCount = 0;
            long totalCount = 0;
            int i = 0;
            while (i < MEMORIZE_COUNT &&
                    timestamps[i] > 0 &&
                    now - timestamps[i] <= SAMPLE_LENGTH)
            {
                frameCount++;
                totalCount += bitCounts[i];
                i++;
            }
            bitRate = 0;
            frameRate = 0;
            if (i > 0) {
                // Duration runs from the oldest sample inside the window to now, e.g. 20 samples
                // of 1000 bytes, the oldest 1000 ms ago, give 20 fps and 160000 bit/s.
                long duration = now - timestamps[i - 1];
                if (duration > 0) {
                    frameRate = (int) (1000.0f * frameCount / duration);
                    bitRate = (long) (1000.0f * totalCount / duration);
                }
            }
        }
    }

    public int getFrameRate() {
        synchronized(lock) {
            return frameRate;
        }
    }

    public int getBitRateKbps() {
        synchronized(lock) {
            // Integer division truncates, so 160000 bit/s reads as 160 and 1999 as 1.
            return (int) (bitRate / 1000);
        }
    }

}
