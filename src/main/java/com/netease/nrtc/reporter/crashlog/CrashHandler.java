/*
 * Installs itself as the process-wide default uncaught exception handler, keeping the previous
 * handler so it can chain to it and restore it on uninstall. install() resolves a crash directory,
 * prunes the stored crash id list in preferences, and uploads leftover .crashlog files from that
 * directory through CrashReporter. On an uncaught exception whose stack trace mentions
 * packageName, the crash goes to CrashReporter before the previous handler runs.
 */
package com.netease.nrtc.reporter.crashlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nrtc.base.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    /**
     * The handler that was the default before this one; null when none was set.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    private String packageName = "com.netease.nrtc";
    private String crashDir;

    private CrashHandler() {
        Trace.info("CrashHandler", "CrashHandler create");
        // Captured before being replaced, so crashes still reach it and uninstall can restore it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static void install(Context context, String crashDir) {
        // The null package name falls back to the default in ensurePackageName; calling install
        // again reuses the singleton and reruns the directory scan.
        CrashHandler.getInstance().init(context, crashDir, null);
    }

    /**
     * Synchronized so that concurrent first calls create and register a single handler.
     */
    private static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public static synchronized void uninstall() {
        Trace.info("CrashHandler", "CrashHandler dispose");
        if (instance != null) {
            // With no earlier handler to restore, this object stays registered as the default even
            // though instance is cleared.
            if(instance.defaultHandler != null) {
                Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
            }
            instance = null;
        }
    }

    private void init(Context context, String crashDir, String packageName) {
        this.context = context;
        this.crashDir = crashDir;
        this.packageName = packageName;

        // The directory must be resolved before submitCrashLogs scans it.
        resolveCrashDir();
        ensurePackageName();
        filterStoredMd5();
        submitCrashLogs();
    }

    private void ensurePackageName() {
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.netease.nrtc";
        }
    }

    /**
     * Collects regular files whose names contain .crashlog; the id is the name before the last
     * .crashlog, e.g. abc.crashlog gives the id abc.
     */
    private void submitCrashLogs() {
        if (TextUtils.isEmpty(crashDir)) {
            return;
        }
        List<String> logs = new LinkedList<>();
        File dir = new File(crashDir);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!f.isDirectory() && f.getName().contains(".crashlog")) {
                    logs.add(f.getAbsolutePath());
                }
            }
        }
        // Nothing is uploaded when no log files remain.
        if (logs.isEmpty()) {
            return;
        }

        List<String> ids = new ArrayList<>(logs.size());
        List<File> fs = new ArrayList<>(logs.size());

        for (String f : logs) {
            File file = new File(f);
            String fileName = file.getName();
            if (!TextUtils.isEmpty(fileName)) {
                int index = fileName.lastIndexOf(".crashlog");
                if (index >= 0) {
                    ids.add(fileName.substring(0, index));
                    fs.add(file);
                } else {
                    continue;
                }
            } else {
                continue;
            }
        }
        CrashReporter.reportPendingCrashes(context, crashDir, ids, fs);
    }

    private void resolveCrashDir() {
        if (TextUtils.isEmpty(crashDir)) {
            // getExternalFilesDir can return null when external storage is unavailable, so the
            // private app directory is the fallback.
            File cacheDir = context.getExternalFilesDir("crash");
            if (cacheDir != null) {
                crashDir = cacheDir.getAbsolutePath();
            }
            if (TextUtils.isEmpty(crashDir)) {
                crashDir = context.getDir("crash", Context.MODE_PRIVATE).getAbsolutePath();
            }
            if (TextUtils.isEmpty(crashDir)) {
                return;
            }
        }
    }

    /**
     * Rewrites the crash_md5 preference, keeping only entries whose version equals 2901; e.g.
     * [{md5:a,version:2901},{md5:b,version:100}] becomes [{md5:a,version:2901}], and an empty
     * result is stored as an empty string.
     */
    private void filterStoredMd5() {
        SharedPreferences prefs = CrashLogs.getCrashPrefs(context);
        if (prefs != null) {
            String json = prefs.getString("crash_md5", "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    int length = array.length();
                    ArrayList<Md5Record> records = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        JSONObject object = array.getJSONObject(i);
                        int version = object.getInt("version");
                        if (version == 2901) {
                            records.add(new Md5Record(object.getString("md5"), version));
                        }
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    String md5Json = "";
                    if (records.size() != 0) {
                        JSONArray newArray = new JSONArray();
                        for (Md5Record record : records) {
                            JSONObject object = new JSONObject();
                            object.put("md5", record.md5());
                            object.put("version", record.version());
                            newArray.put(object);
                        }
                        md5Json = newArray.toString();
                    }
                    editor.putString("crash_md5", md5Json).apply();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            String stackTrace = Log.getStackTraceString(throwable);
            // Only crashes whose stack trace text contains packageName are reported; all others
            // pass straight to the previous handler.
            if (stackTrace.contains(packageName)) {
                reportCrash(thread, throwable);
            }
        } catch (Throwable e) {
            // A failure while reporting is caught, so the previous handler still receives the
            // original crash.
            e.printStackTrace();
            Trace.error("CrashHandler", "exception : " + Log.getStackTraceString(throwable));
        }
        // Without a previous handler the crash is only logged here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
        Trace.error("CrashHandler", "uncaught exception : " + Log.getStackTraceString(throwable));
    }

    private final void reportCrash(Thread thread, Throwable throwable) {
        CrashReporter.reportCrash(context, thread, crashDir, throwable);
    }
}
