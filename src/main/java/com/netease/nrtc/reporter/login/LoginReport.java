/*
 * Builds the login event for a BaseReporter upload from a LoginInfo, adding the current time and
 * network type. It has no preparation, file part or cleanup of its own.
 */
package com.netease.nrtc.reporter.login;

import android.content.Context;

import com.netease.nrtc.reporter.BaseReporter;
import com.netease.nrtc.utility.net.NetworkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginReport extends BaseReporter {
    private LoginInfo info;

    public LoginReport(Context context, LoginInfo info) {
        super(context);
        this.info = info;
    }

    @Override
    public void prepare() {
    }

    @Override
    protected boolean isCommit() {
        // Reports false when constructed with null info; addPrivateFiled reads info without its
        // own check.
        return info != null;
    }

    @Override
    public void addPrivateFiled(JSONObject payload) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("uid", info.getUid());
        data.put("cid", info.getCid());
        // meeting_mode is sent as 1 or 0, while a_record, v_record and host_speaker are sent as
        // JSON booleans.
        data.put("meeting_mode", info.isMeetingMode() ? 1 : 0);
        data.put("a_record", info.isARecord());
        data.put("v_record", info.isVRecord());
        data.put("record_type", info.getRecordType());
        data.put("host_speaker", info.isHostSpeaker());
        data.put("server_ip", info.getServerIp());
        // Sent as the name GCC or BBR rather than the stored integer.
        data.put("qos_algorithm", info.getQosAlgorithmName());
        // Already mapped: 0 for code 200, -1 for 101, -2 otherwise.
        data.put("result", info.getResult());
        // Build time of this event, not the moment the login happened.
        data.put("time", System.currentTimeMillis());
        // Uses the context passed to the BaseReporter constructor.
        data.put("network", NetworkUtils.getNetworkType(context));
        payload.put(eventName(), data);
    }

    @Override
    public String eventName() {
        return "login";
    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream out) throws IOException {

    }

    @Override
    public void dispose() {

    }
}
