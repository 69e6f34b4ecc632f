/*
 * Uploads crash logs as one zip together with a list of crash ids. An instance is built either for
 * a live crash, with thread and throwable set, or for logs left from earlier runs, with ids and
 * files given. For a live crash, prepare() writes the stack trace to a log file unless its id is
 * already in the crash_md5 preference, which it updates; then all collected files are zipped to
 * basePath plus "_crash.zip" and attached. Logs and zip are deleted only after an HTTP 200 reply;
 * otherwise they stay on disk for the next startup scan.
 */
package com.netease.nrtc.reporter.crashlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nrtc.base.http.HttpClient;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.BaseReporter;
import com.netease.nrtc.utility.logupload.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter extends BaseReporter {

    private String basePath;

    private Thread thread;

    private Throwable throwable;

    private List<String> crashIds;
    private List<File> crashFiles;

    /**
     * Set in prepare only when there are files; otherwise it stays null and writeFile adds no file
     * part.
     */
    private File zipFile;

    public CrashReporter(Context context, Thread thread, String basePath, Throwable throwable) {
        super(context);
        this.thread = thread;
        this.basePath = basePath;
        this.throwable = throwable;
        initLists();
    }

    public CrashReporter(Context context, String basePath, List<String> ids, List<File> files) {
        super(context);
        this.basePath = basePath;
        initLists();
        // addAll copies the elements, so later changes to the caller's lists do not affect this
        // report.
        crashIds.addAll(ids);
        crashFiles.addAll(files);
    }

    public static void reportCrash(Context context, Thread thread, String basePath, Throwable throwable) {
        new CrashReporter(context, thread, basePath, throwable).report();
    }

    private void initLists() {
        this.crashIds = new ArrayList<>(1);
        this.crashFiles = new ArrayList<>(1);
    }

    public static void reportPendingCrashes(Context context, String basePath, List<String> ids, List<File> files) {
        new CrashReporter(context, basePath, ids, files).report();
    }

    @Override
    public void prepare() {
        // 如果当前的crash没有上报过，就把当前crash日志信息写入log文件，更新需要上报的数据
        if (throwable != null) {
            collectCurrentCrash();
        }

        if (!crashFiles.isEmpty()) {
            try {
                // The zip sits beside the crash directory, not inside it; e.g. a basePath of
                // /x/crash gives /x/crash_crash.zip, which the .crashlog scan never picks up.
                zipFile = new File(basePath + "_crash.zip");
                if (zipFile != null) {
                    List<String> paths = new ArrayList<>(crashFiles.size());
                    for (File f : crashFiles) {
                        paths.add(f.getAbsolutePath());
                    }
                    ZipUtils.zipPaths(paths, zipFile.getAbsolutePath());
                }
            } catch (IOException e) {
                // A zipping failure is printed and does not stop the report.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void addPrivateFiled(JSONObject jsonObject) throws JSONException {
        JSONObject privateJson = new JSONObject();
        // Ids are sent even when their log file could not be written.
        privateJson.put("uid", EngineConfig.userId);
        JSONArray array = new JSONArray();
        for (String id : crashIds) {
            array.put(id);
        }
        privateJson.put("id", array);
        jsonObject.put(eventName(), privateJson);
    }

    @Override
    public String eventName() {
        return "crash";
    }

    @Override
    public void report() {
        // With a live crash, the upload runs on its own thread and the crashing thread waits for
        // it before the crash is passed on; the pool path used otherwise would return at once.
        if (thread != null) {
            Thread reportThread = new Thread() {
                @Override
                public void run() {
                    CrashReporter.this.doReport();
                }
            };
            reportThread.start();
            try {
                // join returns after 1000 ms even if the upload has not finished.
                reportThread.join(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            super.report();
        }
    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream os) throws IOException {
        writeFile(writer, os, "crash", "_crash.zip", zipFile);
    }

    private void collectCurrentCrash() {
        // The name derived from the trace text serves as the log's id and as the key checked
        // against stored ids; an empty name skips the crash.
        String text = CrashLogs.getStackTraceText(throwable);
        String fileName = CrashLogs.sanitizeName(text);
        if (TextUtils.isEmpty(fileName) == true) {
            return;
        }

        // A stored id records nothing, so the report carries only the pending files given, if any.
        if (isAlreadyReported(fileName) == true) {
            return;
        }

        File file = CrashLogs.writeCrashLog(basePath, text, fileName);
        crashIds.add(fileName);
        // A log that could not be written is reported by its id alone.
        if (file != null) {
            crashFiles.add(file);
        }
    }

    /**
     * 判断当前的crash错误是否已经上报，未上报时记录其md5
     */
    private boolean isAlreadyReported(String md5) {
        // The id is saved before the upload runs, so the same trace later counts as reported even
        // if this upload fails; its log file still stays for the startup scan.
        boolean exists = false;
        SharedPreferences prefs = CrashLogs.getCrashPrefs(context);
        if (prefs != null) {
            String json = prefs.getString("crash_md5", "");
            if (TextUtils.isEmpty(json)) {
                saveMd5(prefs, new JSONArray(), md5);
            } else {
                try {
                    JSONArray array = new JSONArray(json);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = array.getJSONObject(i);
                        if (TextUtils.equals(object.getString("md5"), md5)) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        saveMd5(prefs, array, md5);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return exists;
    }

    private void saveMd5(SharedPreferences prefs, JSONArray array, String md5) {
        try {
            JSONObject object = new JSONObject();
            object.put("md5", md5);
            object.put("version", 2901);
            array.put(object);
            // commit writes synchronously, so the id is stored before the crash is passed on.
            prefs.edit().putString("crash_md5", array.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean checkResult(HttpClient.HttpResult result) {
        // Only HTTP 200 counts as success; null or any other code keeps the files for a later
        // attempt.
        return result != null && result.code == 200;
    }

    @Override
    public void dispose() {
        // Deletes the individual logs and then the zip.
        if (crashFiles != null) {
            for (File f : crashFiles) {
                if (f.exists()) {
                    f.delete();
                }
            }
        }
        if (zipFile != null && zipFile.exists()) {
            zipFile.delete();
        }
    }
}
