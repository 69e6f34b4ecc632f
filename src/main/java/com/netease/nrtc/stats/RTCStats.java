/*
 * Mutable per-stream quality numbers; toJson builds a fresh object with snake_case keys on each
 * call, so later changes to the fields don't alter JSON already built.
 */
package com.netease.nrtc.stats;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一路流的质量统计
 */
public class RTCStats {

    public long uid;
    /** kbps */
    public int bitrate;
    /** 丢包率，百分比 */
    public int packetLoss;
    /** ms */
    public int rtt;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("bitrate", bitrate);
        json.put("packet_loss", packetLoss);
        json.put("rtt", rtt);
        return json;
    }
}
