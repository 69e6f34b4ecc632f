/*
 * Short wrappers over LogUtil.i; the one-argument form logs under the tag "L".
 */
package com.netease.nim.uikit.common.util;

import com.netease.nim.uikit.common.util.log.LogUtil;

/**
 * 简短的日志
 */
public class L {
    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void i(String msg) {
        LogUtil.i("L", msg);
    }
}
