package com.netease.nrtc.utility.file;

public final class TransferUtils {

    private TransferUtils() {
    }

    public static String getTag(Class<?> clazz) {
        return clazz.getSimpleName();
    }
}
