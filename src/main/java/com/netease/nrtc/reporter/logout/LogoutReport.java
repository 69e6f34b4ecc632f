/*
 * Builds the logout event for a BaseReporter upload, holding only the channel id and adding the
 * user id and time when the payload is built.
 */
package com.netease.nrtc.reporter.logout;

import android.content.Context;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.BaseReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutReport extends BaseReporter {

    private String channelId;

    public LogoutReport(Context context, String channelId) {
        super(context);
        this.channelId = channelId;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void addPrivateFiled(JSONObject payload) throws JSONException {
        JSONObject data = new JSONObject();
        // Read from EngineConfig when the payload is built, not at construction, so it reflects
        // the user id current at that moment.
        data.put("uid", EngineConfig.userId);
        data.put("cid", channelId);
        data.put("time", System.currentTimeMillis());
        payload.put(eventName(), data);
    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream out) throws IOException {

    }

    @Override
    public void dispose() throws Exception {

    }

    @Override
    public String eventName() {
        return "logout";
    }
}
