package com.netease.nrtc.reporter.ipchange;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.core.ReportEvent;

/**
 * One IP change sample. The uid and time are captured at construction, so a later change to
 * EngineConfig.userId does not alter an already queued sample.
 */
public class IpChangeData implements ReportEvent {

    private String uid;
    private String channelId;
    private String ip;
    private long timestamp;

    public IpChangeData(String cid, String ip) {
        this.channelId = cid;
        this.ip = ip;
        uid = String.valueOf(EngineConfig.userId);
        timestamp = System.currentTimeMillis();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uid", uid);
        object.put("cid", channelId);
        object.put("ip", ip);
        object.put("time", timestamp);
        return object;
    }
}
