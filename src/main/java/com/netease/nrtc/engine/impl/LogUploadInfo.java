/*
 * Immutable record of one log upload, holding channel id, user id, storage upload key and device
 * id. All are set in the constructor and only read afterwards.
 */
package com.netease.nrtc.engine.impl;

/**
 * 一次日志上传：所属通话、用户、存储key和设备
 */
public class LogUploadInfo {

    private final long channelId;
    private final long userId;
    /**
     * The key the upload is stored under on the storage server.
     */
    private final String uploadKey;
    private final String deviceId;

    public LogUploadInfo(long channelId, long userId, String uploadKey, String deviceId) {
        this.channelId = channelId;
        this.userId = userId;
        this.uploadKey = uploadKey;
        this.deviceId = deviceId;
    }

    public long getChannelId() {
        return channelId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
