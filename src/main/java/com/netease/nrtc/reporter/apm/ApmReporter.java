/*
 * Reports one ApmStats snapshot as an "apm" event: the stats fill their own JSON object, which is
 * nested under the event name, and the reporter sends no file part and needs no preparation or
 * cleanup.
 */
package com.netease.nrtc.reporter.apm;

import android.content.Context;

import com.netease.nrtc.reporter.BaseReporter;
import com.netease.nrtc.stats.ApmStats;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class ApmReporter extends BaseReporter {

    private ApmStats stats;

    public ApmReporter(Context context, ApmStats stats) {
        super(context);
        this.stats = stats;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void addPrivateFiled(JSONObject jsonObject) throws JSONException {
        JSONObject privateJson = new JSONObject();
        // The stats write into a fresh object, so their keys stay under the "apm" entry of the
        // event.
        stats.fillJson(context, privateJson);
        jsonObject.put(eventName(), privateJson);
    }

    @Override
    public String eventName() {
        return "apm";
    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream os) throws IOException {

    }

    @Override
    public void dispose() {

    }
}
