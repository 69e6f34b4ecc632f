/*
 * Process-wide engine settings kept in static volatile fields, so every thread reads the latest
 * written value. Server addresses are not stored; each call reads them from Java system properties
 * and falls back to a built-in default.
 */
package com.netease.nrtc.engine.impl;

import android.content.Context;

/**
 * 引擎全局设置：登录时由引擎写入，各模块读取；实例是一路通话的设置
 */
public class EngineConfig {

    /**
     * This is null until the engine sets it, and ForegroundMonitor registers its callbacks only
     * after it is non-null.
     */
    public static volatile Context appContext;

    public static volatile String appKey;

    /** 本端uid */
    public static volatile long userId;

    public static volatile long channelId;

    /** 音频dump上报后删除dump目录 */
    public static volatile boolean deleteDumpFiles;

    public static volatile boolean lowComplexity;

    /** 1为媒体模式，其余为通话模式 */
    public static volatile int sessionMode;

    public static volatile boolean debugDumpEnabled;

    public static volatile int sizeMatchMode;

    /** 上报、日志和存储服务器地址：Java系统属性，每次读取 */
    public static String reportServer() {
        // A changed system property takes effect on the next call, because nothing is cached.
        return System.getProperty("nrtc.report.server", "http://statistic.live.example");
    }

    public static String statsServer() {
        return System.getProperty("nrtc.stats.server", "http://stats.example");
    }

    public static String logServer() {
        return System.getProperty("nrtc.log.server", "https://logserver.example");
    }

    public static String storageServer() {
        return System.getProperty("nrtc.storage.server", "https://storage.example");
    }
}
