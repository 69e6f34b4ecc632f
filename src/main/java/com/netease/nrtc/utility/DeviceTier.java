package com.netease.nrtc.utility;

/**
 * How capable this device is: 1 low-end, 2 mid-range, 3 high-end, by its processor count.
 */
public final class DeviceTier {

    private DeviceTier() {
    }

    public static int getTier() {
        int cores = Runtime.getRuntime().availableProcessors();
        // 2 cores give 1, 4 give 2, and 8 give 3.
        return cores <= 2 ? 1 : cores <= 4 ? 2 : 3;
    }
}
