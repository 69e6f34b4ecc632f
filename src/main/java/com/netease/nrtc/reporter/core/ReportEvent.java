/*
 * Contract for one reportable sample that serializes itself to a JSON object.
 */
package com.netease.nrtc.reporter.core;

import org.json.JSONException;
import org.json.JSONObject;

public interface ReportEvent {
    JSONObject toJson() throws JSONException;
}
