/*
 * Records one stream-level switch for a user. The channel id and the time are captured at
 * construction, and toJson turns them into a report object.
 */
package com.netease.nrtc.reporter.stream;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.core.ReportEvent;

public class StreamLevelData  implements ReportEvent {

    private String cid;
    private String uid;
    private long time;
    private boolean enabled;
    private int level;


    public StreamLevelData(String uid, boolean enabled, int level) {
        cid = String.valueOf(EngineConfig.channelId);
        this.enabled = enabled;
        this.level = level;
        this.uid = uid;
        time = System.currentTimeMillis();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject js = new JSONObject();
        js.put("uid", uid);
        js.put("cid", cid);
        // The level becomes the key of a nested object and enabled becomes 1 or 0, so level 2
        // enabled gives {"2":1}.
        js.put("stream_level", new JSONObject().put("" + level, enabled ? 1 : 0));
        js.put("time", time);
        return js;
    }

}
