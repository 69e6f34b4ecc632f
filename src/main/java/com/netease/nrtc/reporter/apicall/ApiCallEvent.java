/*
 * Holds one recorded API call and its time and turns it into the JSON sent by the reporter; the
 * name comes from ApiCallType at construction, and set_video_sub gets a nested value.
 */
package com.netease.nrtc.reporter.apicall;

import android.text.TextUtils;

import com.netease.nrtc.reporter.core.ReportEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCallEvent implements ReportEvent {
    private String apiName;
    private String operation;
    private String value;
    private String userId;
    private long time;

    public ApiCallEvent(int type, String oper, String value, long time) {
        apiName = ApiCallType.nameOf(type);
        operation = oper;
        this.value = value;
        this.time = time;
    }

    /**
     * Only this constructor sets userId, which toJson reads only for set_video_sub; the time is
     * taken now rather than passed in.
     */
    public ApiCallEvent(int type, String oper, String value, String userId) {
        apiName = ApiCallType.nameOf(type);
        operation = oper;
        this.value = value;
        this.userId = userId;
        time = System.currentTimeMillis();
    }

    public ApiCallEvent(int type, String oper) {
        this(type, oper, null, System.currentTimeMillis());
    }

    /**
     * A true flag becomes operation "1" and false becomes "0", with no value.
     */
    public ApiCallEvent(int type, boolean isEnable) {
        this(type, isEnable ? "1" : "0");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject tunnel = new JSONObject();
        tunnel.put("name", apiName);
        tunnel.put("oper", operation);

        if (apiName.equals("set_video_sub")) {
            JSONObject info = new JSONObject();
            if (!TextUtils.isEmpty(userId)) {
                info.put("uid", userId);
            }
            if (!TextUtils.isEmpty(operation) && operation.equals("1") && !TextUtils.isEmpty(value)) {
                info.put("type", value);
            }
            // The nested object is stored as its string form, e.g. uid "7", oper "1", value "2"
            // gives value {"uid":"7","type":"2"}; with oper "0" the type is dropped.
            tunnel.put("value", info.toString());
        } else {
            if (!TextUtils.isEmpty(value)) {
                tunnel.put("value", value);
            }
        }

        tunnel.put("time", time);
        return tunnel;
    }
}
