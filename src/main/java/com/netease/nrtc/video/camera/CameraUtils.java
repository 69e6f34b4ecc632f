package com.netease.nrtc.video.camera;

import com.netease.nrtc.base.IntSize;
import com.netease.nrtc.engine.impl.EngineConfig;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    /**
     * Return the number of cameras on the device.
     */
    public static int getCameraCount() {
        return Camera1Helper.getCameraCount();
    }

    /**
     * Returns the candidate size with the lowest distance score to the target size.
     *
     * @param candidates A candidate list for camera size
     * @param targetX The target width
     * @param targetY The target height
     * @return The selected camera size
     */
    public static IntSize findNearestSize(List<IntSize> candidates, int targetX, int targetY) {
        final IntSize targetSize = new IntSize(targetX, targetY);
        // Collections.min throws NoSuchElementException when candidates is empty. Scoring uses the
        // global EngineConfig.sizeMatchMode.
        return Collections.min(candidates, new ScoreComparator<IntSize>() {
            @Override
            int distance(IntSize candidate) {
                return candidate.distance(targetSize, EngineConfig.sizeMatchMode);
            }
        });
    }

    /**
     * Returns the fps range whose bounds are closest in sum to the target fps,
     * or null if no candidate is within the allowed error.
     *
     * @param candidates A candidate list for camera fps range
     * @param targetValue The target fps
     * @return The selected fps range
     */
    public static CaptureFormat.FpsRange findNearestFormat(List<CaptureFormat.FpsRange> candidates, int targetValue) {
        // Fps ranges are in thousandths of a frame per second, so a target of 30 becomes 30000.
        // The error bound then becomes 3,000,000 and effectively accepts any candidate. Targets
        // above about 21474 overflow int here.
        targetValue *= 1000;
        int fpsErMax = targetValue * 100;
        CaptureFormat.FpsRange fpsRange = null;
        for (CaptureFormat.FpsRange candidate : candidates) {
            // Sum of both bound errors. Against 30000, [15000, 30000] scores 15000 and [30000,
            // 30000] scores 0. The strict comparison keeps the earlier candidate on a tie, and an
            // empty list returns null.
            int distance = Math.abs(targetValue - candidate.min) + Math.abs(targetValue - candidate.max);
            if (distance < fpsErMax) {
                fpsErMax = distance;
                fpsRange = candidate;
            }
        }
        return fpsRange;
    }

    /**
     * Orders items by an integer score, lowest first.
     */
    private static abstract class ScoreComparator<T> implements Comparator<T> {
        @Override
        public int compare(T o1, T o2) {
            return distance(o1) - distance(o2);
        }

        abstract int distance(T o);
    }
}
