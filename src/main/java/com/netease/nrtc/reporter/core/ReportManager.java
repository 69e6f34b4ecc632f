/*
 * Batches ReportEvents into per-type collectors and uploads them as one multipart JSON form from a
 * dedicated handler thread. addEvent files each event under the collector registered for its exact
 * class. A flush drains every non-empty collector into one object keyed by event name and posts it
 * with a common header. Flushes run every 60 seconds, after every 20th accepted event, and once
 * more on stop. stop needs a prior start because it uses the handler that start creates, and the
 * instance lock guards the collectors and the counter.
 */
package com.netease.nrtc.reporter.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.netease.nrtc.base.HandlerUtils;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.device.DeviceUtils;
import com.netease.nrtc.base.http.HttpClient;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.apicall.ApiCallEvent;
import com.netease.nrtc.reporter.apicall.ApiCallType;
import com.netease.nrtc.reporter.callstate.CallEvent;
import com.netease.nrtc.reporter.callstate.DisconnectEvent;
import com.netease.nrtc.reporter.ipchange.IpChangeBatch;
import com.netease.nrtc.reporter.ipchange.IpChangeData;
import com.netease.nrtc.reporter.firstframe.RecvFirstFrameData;
import com.netease.nrtc.reporter.firstframe.RecvFirstFrameEvent;
import com.netease.nrtc.reporter.firstpacket.RecvFirstPackageData;
import com.netease.nrtc.reporter.firstpacket.RecvFirstPackageEvent;
import com.netease.nrtc.reporter.sendpacket.SendFirstPackageData;
import com.netease.nrtc.reporter.sendpacket.SendFirstPackageEvent;
import com.netease.nrtc.reporter.stream.ChangeStreamEvent;
import com.netease.nrtc.reporter.stream.StreamLevelData;
import com.netease.nrtc.sdk.NRtc;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {

    /**
     * Applies to every upload made after setSessionId is called, and is left out of the header
     * while null.
     */
    private static String sessionId = null;
    private Handler handler;
    private int eventCount = 0;
    /**
     * Maps an event's runtime class to its collector; lookups use getClass, so a subclass of a
     * registered event type finds no collector.
     */
    private HashMap<Class, EventBase> collectors = new HashMap<>();
    /**
     * Gates addEvent, so events arriving before start or after stop are dropped.
     */
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Restarts the 60-second timer after each flush, so an early flush triggered by the event
     * count also pushes the next periodic flush 60 seconds out.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            flush();
            scheduleFlush(60000L);
        }
    };

    /**
     * Fixed at construction; an event of any unlisted class is never stored, so it never reaches
     * an upload.
     */
    private ReportManager() {

        // api call event
        collectors.put(ApiCallEvent.class, new ApiCallType());
        // ip change event
        collectors.put(IpChangeData.class, new IpChangeBatch());
        // stream level event
        collectors.put(StreamLevelData.class, new ChangeStreamEvent());
        // first frame event
        collectors.put(RecvFirstFrameData.class, new RecvFirstFrameEvent());
        // first pkg
        collectors.put(RecvFirstPackageData.class, new RecvFirstPackageEvent());
        // first send pkg
        collectors.put(SendFirstPackageData.class, new SendFirstPackageEvent());
        // disconnect call
        collectors.put(CallEvent.class, new DisconnectEvent());
    }

    /**
     * Creates the single instance lazily through the holder class, which the JVM initializes once
     * on first use.
     */
    public static ReportManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final ReportManager INSTANCE = new ReportManager();
    }

    /**
     * Each call creates a new thread and handler. The first timed flush is queued before running
     * turns true, so events are accepted only once the handler exists.
     */
    public void start() {
        HandlerThread t = new HandlerThread("report_manager");
        t.start();
        handler = new Handler(t.getLooper());
        scheduleFlush(60000L);
        running.set(true);
    }

    public void stop() {
        // Cleared first so no new events are accepted while the final flush drains what is already
        // queued.
        running.set(false);
        Handler currentHandler = handler;
        // Drops the pending timed flush so that only the final flush posted below runs on this
        // handler.
        currentHandler.removeCallbacks(flushTask);
        currentHandler.post(new Runnable() {
            @Override
            public void run() {
                flush();
                HandlerUtils.quitLooper(currentHandler);
            }
        });
    }

    public void addEvent(ReportEvent event) {
        if (!running.get()) {
            return;
        }
        int count;
        synchronized (this) {
            // If no collector matches, the event is discarded but still counted below.
            EventBase eventCollector = collectors.get(event.getClass());
            if (eventCollector != null) {
                eventCollector.addEvent(event);
            }
            // Counts every accepted event, including those with no collector. flush resets the
            // count only when something is uploaded.
            count = ++eventCount;
        }
        // flush early after every 20 queued events
        if (count % 20 == 0 && handler != null) {
            // Runs flushTask right away on the handler thread. For example, the 20th and 40th
            // events since the last upload each trigger one, and the task then re-arms the
            // 60-second timer.
            handler.post(flushTask);
        }
    }

    /**
     * Runs only on the handler thread, from flushTask or the stop task, so flushes never overlap.
     * Collectors are drained under the lock, but the upload happens after the lock is released, so
     * addEvent is not held up by the network call.
     */
    private void flush() {
        JSONObject event = new JSONObject();
        boolean hasEvent = false;
        synchronized (this) {
            try {
                // A JSONException ends the loop. Collectors already drained are still uploaded,
                // while the failing one and any not yet visited keep their events for the next
                // flush.
                for (Map.Entry<Class, EventBase> entry : collectors.entrySet()) {
                    EventBase eventCollector = entry.getValue();
                    if (eventCollector.hasEvents()) {
                        event.put(eventCollector.eventName(), eventCollector.toJsonArray());
                        hasEvent = true;
                        eventCollector.clear();
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
            if (hasEvent) {
                eventCount = 0;
            }
        }
        if (hasEvent) {
            upload(event);
        }
    }

    /**
     * Values are read at call time, so time marks when the header is built, not when the events
     * occurred.
     */
    public JSONObject buildCommonHeader() throws JSONException {
        JSONObject common = new JSONObject();
        common.put("ver", "2.0");
        common.put("sdk_type", "nrtc");
        common.put("time", System.currentTimeMillis());
        if (sessionId != null) {
            common.put("session_id", sessionId);
        }
        common.put("device_id", DeviceUtils.getDeviceId(EngineConfig.appContext));
        return common;
    }

    /**
     * On a JSONException, returns the payload with whatever fields were already set.
     */
    private JSONObject buildPayload(JSONObject event) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("common", buildCommonHeader());
            payload.put("event", event);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        return payload;
    }

    /**
     * Writes a single form part named reporterHeader that holds the common header and the events
     * as one JSON text. The boundary line is two dashes plus the boundary declared in the
     * Content-Type header, so the two strings must stay identical.
     */
    private void writeMultipartBody(PrintWriter writer, JSONObject event) {
        JSONObject postData = buildPayload(event);
        writer.append("------WebKitFormBoundaryyEePCbPKpBvrs9OE").append("\r\n");
        writer.append("Content-Disposition: form-data; name=\"reporterHeader\"").append("\r\n");
        writer.append("\r\n");
        writer.append(postData.toString()).append("\r\n");
        writer.flush();
    }

    /**
     * Blocking POST on the calling handler thread. The result is only logged and returned, and
     * flush does not use it.
     */
    private HttpClient.HttpResult upload(final JSONObject event) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/form-data; boundary=----WebKitFormBoundaryyEePCbPKpBvrs9OE");
        headers.put("appkey", EngineConfig.appKey);
        headers.put("sdktype", "nrtc");
        headers.put("sdkver", NRtc.version().versionName);
        headers.put("platform", "Android");
        // Passes the same boundary and line ending that writeMultipartBody writes; the lambda
        // supplies the body part.
        HttpClient.HttpResult httpResult = HttpClient.postMultipart(EngineConfig.statsServer() + "/statics/report/common/form", "----WebKitFormBoundaryyEePCbPKpBvrs9OE", "\r\n", headers, (writer, out) -> writeMultipartBody(writer, event));
        // A null result is logged as code 0 with empty content.
        Trace.info("ReportManager", "reporter code=" + (httpResult != null ? httpResult.code : 0) + " result=" + (httpResult != null ? httpResult.content : ""));
        return httpResult;
    }

    /**
     * Static, so it changes the header of every later upload from any caller.
     */
    public static void setSessionId(String sessinId) {
        Trace.info("ReportManager", "sessinId " + sessinId);
        sessionId = sessinId;
    }

    /**
     * Removes any queued flushTask first, so at most one timed flush is pending.
     */
    private void scheduleFlush(long delayMillis) {
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, delayMillis);
    }
}
