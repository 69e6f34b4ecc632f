package com.netease.nrtc.base;

/**
 * Checks a value against the values allowed for it.
 */
public final class RangeChecker {

    private RangeChecker() {
    }

    /**
     * A linear scan. An empty array allows no value.
     */
    public static boolean contains(int[] allowed, int value) {
        for (int v : allowed) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }
}
