/*
 * Builds the payload reported when a first packet arrives from a remote user. The constructor
 * takes the channel, the pulled user and a type, and adds the local user id from EngineConfig and
 * the current wall-clock time. toJson writes these out as flat fields.
 */
package com.netease.nrtc.reporter.firstpacket;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.core.ReportEvent;

public class RecvFirstPackageData implements ReportEvent {

    private String uid = String.valueOf(EngineConfig.userId);
    private String cid;
    private String pullUid;
    private int type;
    private long time;

    public RecvFirstPackageData(String cid, String pullUid, int type) {
        this.cid = cid;
        this.pullUid = pullUid;
        this.type = type;
        time = System.currentTimeMillis();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject js = new JSONObject();
        js.put("uid", uid);
        js.put("cid", cid);
        js.put("pull_uid", pullUid);
        js.put("type", type);
        js.put("time", time);
        return js;
    }

}
