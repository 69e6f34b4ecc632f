/*
 * Builds a timeout report that can first run network detection against the configured detect
 * addresses. report starts one detection run over config.detect and stores each callback's result.
 * Once the number of stored results equals the number of addresses, it calls BaseReporter.report.
 * addPrivateFiled then puts user, channel, turn and proxy addresses and the results under the
 * "timeout" key. With no detect addresses, BaseReporter.report is called at once.
 */
package com.netease.nrtc.reporter.timeout;

import android.content.Context;

import com.netease.nrtc.base.CollectionUtils;
import com.netease.nrtc.engine.rawapi.INetDetectEngine;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcNetDetectResult;
import com.netease.nrtc.internal.NEMediaEngineConfig;
import com.netease.nrtc.reporter.BaseReporter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeoutReport extends BaseReporter {

    final RtcConfig config;
    final NEMediaEngineConfig engineConfig;
    final String detectAddr;
    /**
     * Filled by detection callbacks. A callback whose code is not 200 adds a null entry, which
     * counts toward completion but is skipped in addPrivateFiled.
     */
    private List<RtcNetDetectResult> detectResults = new LinkedList<>();

    public TimeoutReport(Context context, RtcConfig config, NEMediaEngineConfig engineConfig, String detectAddr) {
        super(context);
        this.config = config;
        this.engineConfig = engineConfig;
        this.detectAddr = detectAddr;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void addPrivateFiled(JSONObject payload) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("uid", config.userId);
        js.put("cid", config.channel);
        js.put("turnaddrs", CollectionUtils.join(engineConfig.getTurnIp(), ","));
        js.put("proxyaddrs", CollectionUtils.join(engineConfig.getProxyIp(), ","));
        js.put("detectaddrs", config.detect);
        if (detectResults.size() > 0) {
            JSONArray array = new JSONArray();
            for (RtcNetDetectResult result : detectResults) {
                if (result!=null) {
                    array.put(result.toJsonObj());
                }
            }
            js.put("detectres", array);
        }
        payload.put(eventName(), js);
    }

    @Override
    public String eventName() {
        return "timeout";
    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream out) throws IOException {

    }

    @Override
    public void report() {

        if (config.detect != null && config.detect.size() > 0) {
            INetDetectEngine.startNetDetect(context, detectAddr, (code, result) -> {
                // Adding null on failure keeps the count rising, so a failed detection does not
                // stop the count from reaching config.detect.size().
                addDetectResult(code != 200 ? null : result);
                if (isDetectComplete()) {
                    super.report();
                }
            }, new HashSet<>(config.detect), Collections.emptySet(),
                    CollectionUtils.setOf(new Integer[]{0, 1}), 0, 1);
        } else {
            super.report();
        }
    }

    @Override
    public void dispose() {

    }

    public void addDetectResult(RtcNetDetectResult res) {
        detectResults.add(res);
    }

    public boolean isDetectComplete() {
        // Needs at least one result, so an empty list is never taken as complete. For example,
        // with three detect addresses the report is sent on the third callback.
        return detectResults.size()>0 && detectResults.size() == config.detect.size();
    }
}
