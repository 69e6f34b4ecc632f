/*
 * Immutable bucket, object key and token for one stored object; the constructor accepts nulls, and
 * checkArguments in TransferUtils does not inspect these fields.
 */
package com.netease.nrtc.utility.transfer.model;

/**
 * 存储对象的位置和访问凭证
 */
public class TransferParams {

    private final String bucket;
    private final String objectKey;
    private final String token;

    public TransferParams(String bucket, String objectKey, String token) {
        this.bucket = bucket;
        this.objectKey = objectKey;
        this.token = token;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getToken() {
        return token;
    }
}
