/*
 * Immutable probe result for one address, which toJsonObj turns into an object with the keys addr
 * and rtt.
 */
package com.netease.nrtc.engine.rawapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个地址的网络探测结果
 */
public class RtcNetDetectResult {

    public final String address;
    /** 连接耗时，ms */
    public final long rtt;

    public RtcNetDetectResult(String address, long rtt) {
        this.address = address;
        this.rtt = rtt;
    }

    /**
     * Builds a new JSONObject on each call, writing rtt as a long in milliseconds.
     */
    public JSONObject toJsonObj() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("addr", address);
        json.put("rtt", rtt);
        return json;
    }
}
