/*
 * Records a call-state change for one peer, tagged with the current channel id and a reason, as a
 * JSON object.
 */
package com.netease.nrtc.reporter.callstate;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.core.ReportEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class CallEvent implements ReportEvent {
    private String userId;
    private String callId;
    private String reason;
    private long time;

    public CallEvent(String peerid, String reason) {
        userId = peerid;
        // The channel id and the time are captured when the event is built, not when it is
        // serialised.
        callId = String.valueOf(EngineConfig.channelId);
        this.reason = reason;
        time = System.currentTimeMillis();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject tunnel = new JSONObject();
        tunnel.put("uid", userId);
        tunnel.put("cid", callId);
        tunnel.put("reason", reason);
        tunnel.put("time", time);
        return tunnel;
    }
}
