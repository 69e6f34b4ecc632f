package com.netease.nrtc.video.resolution;

import android.util.SparseArray;

import com.netease.nrtc.base.IntSize;

public class AspectRatioTable {
    /**
     * Built lazily by initRatio(). It is volatile so the unsynchronized null check in
     * nearestRatio() pairs correctly with the synchronized build.
     */
    private static volatile SparseArray<IntSize> ASPECT_RATIO = null;

    // Returns the key of the table entry closest to width/height, or 0 if none is closer than the ratio itself
    public static int nearestRatio(int width, int height) {
        if (ASPECT_RATIO == null) {
            initRatio();
        }
        // Example: 1280x720 gives about 1.778, which is closest to 16:9, so the result is 6. A
        // height of 0 gives an infinite ratio, so the result is 0.
        float ratio = (float) width / height;
        int nearest = 0;
        float minDiff = ratio;
        // Keys 1 to 7 must all be present, since get() results are used without a null check.
        for (int key = 1; key <= 7; key++) {
            IntSize size = ASPECT_RATIO.get(key);
            float candidate = (float) size.getWidth() / size.getHeight();
            if (Math.abs(candidate - ratio) < minDiff) {
                minDiff = Math.abs(candidate - ratio);
                nearest = key;
            }
        }
        return nearest;
    }

    private static synchronized void initRatio() {
        if (ASPECT_RATIO == null) {
            // Filled before it is published, so a reader that sees the table sees all of it.
            SparseArray<IntSize> table = new SparseArray<>();
            table.put(1, new IntSize(1, 1));
            table.put(2, new IntSize(3, 2));
            table.put(3, new IntSize(2, 3));
            table.put(4, new IntSize(4, 3));
            table.put(5, new IntSize(3, 4));
            table.put(6, new IntSize(16, 9));
            table.put(7, new IntSize(9, 16));
            ASPECT_RATIO = table;
        }
    }
}
