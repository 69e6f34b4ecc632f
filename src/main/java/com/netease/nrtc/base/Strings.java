/*
 * Null-safe emptiness checks: "  " is not empty, yet it is blank, because isBlank trims before
 * testing.
 */
package com.netease.nrtc.base;

/**
 * 字符串判断
 */
public final class Strings {

    private Strings() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
