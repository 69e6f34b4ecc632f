/*
 * Runs the shared upload flow for reporters. report() hands doReport() to a static thread pool,
 * which calls the subclass's prepare(), posts one multipart form unless isCommit() returns false,
 * and calls dispose() when checkResult() accepts the reply. The form holds a JSON part named by
 * REPORT_HEADER, with a "common" object built here and an "event" object the subclass fills
 * through addPrivateFiled, followed by whatever parts addFilePart writes, usually through
 * writeFile. The session id is a static shared by all reporters and is copied into each instance
 * when it is constructed.
 */
package com.netease.nrtc.reporter;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.http.HttpClient;
import com.netease.nrtc.base.device.DeviceUtils;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.sdk.NRtc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReporter implements Reportable{

    public static final String TAG = "BaseReporter";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Pool size is the CPU count minus one, clamped to the range 2 to 4; e.g. 8 cores give min(7,
     * 4) = 4, and 2 cores give max(2, min(1, 4)) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /**
     * Shared by every reporter instance; uploads from different reporters run in parallel on up to
     * CORE_POOL_SIZE threads, and further tasks wait in the pool's queue.
     */
    private static Executor executor = Executors.newScheduledThreadPool(CORE_POOL_SIZE);

    private static final String REPORT_HEADER = "reporterHeader";

    private static final String HEADER_KEY_APP_KEY = "appkey";
    private static final String HEADER_SDK_TYPE = "sdktype";
    private static final String HEADER_SDK_VERSION = "sdkver";
    private static final String HEADER_PLATFORM = "platform";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private static final String SDK_TYPE = "nrtc";

    public Context context;

    private long time;

    private String session;

    /**
     * Separates the multipart parts and must match the boundary named in the Content-Type header
     * that sendRequest sets.
     */
    private static final String BOUNDARY = "----WebKitFormBoundaryyEePCbPKpBvrs9OE";
    private static final String LINE_FEED = "\r\n";
    /**
     * Each part opens with two dashes followed by the boundary.
     */
    private static final String BOUNDARYSTR = "--" + BOUNDARY;
    private static final String OCTET_STREAM = "Content-Type: application/octet-stream";

    private static String sSessionId = null;

    public BaseReporter(Context context) {
        this.context = context;
        // Creation time, not send time, goes into the common JSON, because the upload runs later
        // on a pool thread.
        this.time = System.currentTimeMillis();
        // Snapshot of the static session id; a later setSessionId call does not change this
        // reporter.
        this.session = sSessionId;
    }

    public void report() {
        // Returns at once, so callers get no result; the upload and any dispose() run on a pool
        // thread.
        executor.execute(() -> doReport());
    }

    public JSONObject createCommonJson() throws JSONException {
        JSONObject common = new JSONObject();
        common.put("ver", "2.0");
        common.put("sdk_type", SDK_TYPE);
        common.put("time", time);
        // The session_id key is left out entirely while no session has been set.
        if (session != null) {
            common.put("session_id", session);
        }
        common.put("device_id", DeviceUtils.getDeviceId(context));
        return common;
    }

    protected void doReport() {
        prepare();
        // When isCommit() is false nothing is sent and checkResult receives null; the default
        // checkResult still returns true, so dispose() runs.
        HttpClient.HttpResult result = isCommit() ? sendRequest() : null;
        try {
            // Exceptions from checkResult or dispose are printed and not rethrown.
            if (checkResult(result)) {
                dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default accepts any reply, including null from a failed request, so cleanup follows
     * every attempt; subclasses override this to keep their data until the server confirms.
     */
    protected boolean checkResult(HttpClient.HttpResult result) {
        return true;
    }

    protected boolean isCommit() {
        return true;
    }

    private HttpClient.HttpResult sendRequest() {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_CONTENT_TYPE, "multipart/form-data; boundary=" + BOUNDARY);
        headers.put(HEADER_KEY_APP_KEY, EngineConfig.appKey);
        headers.put(HEADER_SDK_TYPE, SDK_TYPE);
        headers.put(HEADER_SDK_VERSION, NRtc.version().versionName);
        headers.put(HEADER_PLATFORM, "Android");
        // The callback writes the JSON part first and then the subclass's file parts; text goes
        // through writer and file bytes go through os.
        HttpClient.HttpResult result = HttpClient.postMultipart(EngineConfig.reportServer() + "/statics/report/common/form", BOUNDARY, LINE_FEED, headers,
                (writer, os) -> {
                    addCommonPart(writer);
                    addFilePart(writer, os);
                });
        // A null result is logged as code 0 with empty content.
        Trace.info(TAG, "reporter event=" + eventName() + " code=" + (result != null ? result.code : 0) + " result=" + (result != null ? result.content : ""));
        return result;
    }

    private void addCommonPart(PrintWriter writer) {
        JSONObject jsonObject = buildCommonPart();
        writer.append(BOUNDARYSTR).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + REPORT_HEADER + "\"").append(LINE_FEED);
        // The blank line ends the part headers; the JSON body follows it.
        writer.append(LINE_FEED);
        writer.append(jsonObject.toString()).append(LINE_FEED);
        writer.flush();
    }

    /**
     * On a JSONException the partly filled object is still returned, so the request carries
     * whatever keys were added before the failure.
     */
    private JSONObject buildCommonPart() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("common", createCommonJson());
            JSONObject event = new JSONObject();
            addPrivateFiled(event);
            jsonObject.put("event", event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    protected void writeFile(PrintWriter writer, OutputStream os, String name, String fileName, File localFile) throws IOException {
        // A null file writes nothing, so subclasses can call this without checking first.
        if (localFile == null) {
            return;
        }
        writer.append(BOUNDARYSTR).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
        writer.append(OCTET_STREAM).append(LINE_FEED);
        writer.append(LINE_FEED);
        // Flushing the writer before copying raw bytes to os keeps the header text ahead of the
        // file data in the body.
        writer.flush();

        FileInputStream inputStream = new FileInputStream(localFile);
        try {
            // Copies in 4096-byte chunks until read returns -1; the input stream is closed even if
            // a write fails.
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.flush();
        } finally {
            inputStream.close();
        }
        // Ends the file data with CRLF before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();

    }

    public void deleteFile(String path) {
        Trace.info(TAG, "delete file path");
        // A null or empty path is logged and ignored.
        if (TextUtils.isEmpty(path)) {
            Trace.info(TAG, "delete file path empty");
            return;
        }
        File file = new File(path);
        deleteFile(file);
    }

    /**
     * Deletes the files inside a directory recursively, but removes a directory itself only when
     * listFiles returns null or no entries; e.g. a directory holding one file loses the file and
     * stays. A plain file has no listing, so it is deleted directly.
     */
    private void deleteFile(File file) {
        File[] files = file.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.isDirectory()) {
                    f.delete();
                } else {
                    deleteFile(f);
                }
            }
        } else {
            file.delete();
        }
    }


    /**
     * Only reporters constructed after this call pick up the new id.
     */
    public static void setSessionId(String sessionId) {
        sSessionId = sessionId;
    }

    public static String getSessionId() {
        return sSessionId;
    }

}
