package com.netease.nrtc.base;

/**
 * Argument checks.
 */
public final class Assertions {

    private Assertions() {
    }

    /**
     * @throws IllegalArgumentException with message when condition is false
     */
    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @throws IllegalArgumentException when condition is false
     */
    public static void checkArgument(boolean condition) {
        // Works like check but gives no message, so the exception's message is null.
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
