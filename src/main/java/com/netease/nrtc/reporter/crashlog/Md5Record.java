package com.netease.nrtc.reporter.crashlog;

/**
 * 已上报crash的md5及记录版本
 */
record Md5Record(String md5, int version) {
}
