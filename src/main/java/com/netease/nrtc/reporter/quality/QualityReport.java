/*
 * Builds a quality event for a BaseReporter upload from one optional send-side RTCStats and any
 * number of receive-side RTCStats. It adds the channel and user ids and has no file part.
 */
package com.netease.nrtc.reporter.quality;

import android.content.Context;

import com.netease.nrtc.reporter.BaseReporter;
import com.netease.nrtc.stats.RTCStats;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualityReport extends BaseReporter {

    private final long channelId;
    private final long uid;
    /**
     * Optional; when null, the "tx" key is omitted entirely.
     */
    private RTCStats txStats;
    /**
     * Null entries are skipped when serializing, and "rx" is always written, even as an empty
     * array.
     */
    private List<RTCStats> rxStats = new ArrayList<>();

    public QualityReport(Context context, long channelId, long uid) {
        super(context);
        this.channelId = channelId;
        this.uid = uid;
    }

    public void setTxStats(RTCStats txStats) {
        this.txStats = txStats;
    }

    /**
     * Appends without checking for duplicates, so the same stats added twice are serialized twice.
     */
    public void addRxStats(RTCStats rxStats) {
        this.rxStats.add(rxStats);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void addPrivateFiled(JSONObject payload) throws JSONException {
        JSONObject quality = new JSONObject();
        if (txStats != null) {
            quality.put("tx", txStats.toJson());
        }
        JSONArray rxArray = new JSONArray();
        for (RTCStats stats : rxStats) {
            if (stats != null) {
                rxArray.put(stats.toJson());
            }
        }
        quality.put("rx", rxArray);
        // uid and cid go out as JSON numbers, unlike the login and logout events, which send them
        // as strings.
        quality.put("uid", uid);
        quality.put("cid", channelId);
        payload.put(eventName(), quality);
    }

    @Override
    public String eventName() {
        return "quality";
    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream out) throws IOException {

    }

    @Override
    public void dispose() {

    }
}
