/*
 * Builds the payload reported for the first packet sent. The channel id is read from EngineConfig
 * and the time is stamped at construction. The uid is either passed in or taken from
 * EngineConfig.userId, and toJson writes uid, cid, type and time.
 */
package com.netease.nrtc.reporter.sendpacket;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.core.ReportEvent;

public class SendFirstPackageData implements ReportEvent {

    private String uid;
    private String cid;
    private int type;
    private long time;

    public SendFirstPackageData(String uid, int type) {
        this.uid = uid;
        this.cid = String.valueOf(EngineConfig.channelId);
        this.type = type;
        time = System.currentTimeMillis();
    }

    /**
     * Same as the other constructor, but the uid comes from EngineConfig.userId as it stands when
     * this object is built.
     */
    public SendFirstPackageData(int type) {
        uid = String.valueOf(EngineConfig.userId);
        this.cid = String.valueOf(EngineConfig.channelId);
        this.type = type;
        time = System.currentTimeMillis();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject js = new JSONObject();
        js.put("uid", uid);
        js.put("cid", cid);
        js.put("type", type);
        js.put("time", time);
        return js;
    }

}
