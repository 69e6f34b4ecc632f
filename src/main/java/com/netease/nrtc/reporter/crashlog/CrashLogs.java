/*
 * Helpers for crash reports: build a text header of device and build details, write it with the
 * crash text to a file on external storage, flatten a throwable and its cause chain into a string,
 * clean up a name, and open the shared preferences used for crash state. writeCrashLog calls
 * buildReportHeader, so every file it writes starts with that header.
 */
package com.netease.nrtc.reporter.crashlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.nrtc.base.text.TextHelper;
import com.netease.nrtc.utility.DeviceStatus;
import com.netease.nrtc.utility.SystemInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class CrashLogs {
    /**
     * 把日志写入到本地文件
     *
     * @param logDir    Log目录 以/sdcard形式+后续目录 无需/结尾
     * @param content   Log内容
     * @param shortName Log文件名
     * @return File 写入的文件，失败时为null
     */
    public static final File writeCrashLog(String logDir, String content, String shortName) {
        BufferedWriter writer = null;
        File file = null;
        try {
            // Without mounted external storage nothing is written and null is returned.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
            if (shortName == null) {
                return null;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sdf.format(new Date());
            // A trailing slash on logDir is not doubled: "/sdcard/logs" and "/sdcard/logs/" with
            // shortName "c1" both give "/sdcard/logs/c1.crashlog".
            file = new File(logDir + (logDir.endsWith("/") ? "" : "/") + shortName + ".crashlog");
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An older file of the same name is removed first, so each call replaces the log
            // rather than adding to it, despite the append-mode writer.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            writer = new BufferedWriter(new FileWriter(file, true));
            String reportHeader = buildReportHeader(date, content);
            writer.append(reportHeader);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null logDir, makes the method return null.
            file = null;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static String sanitizeName(String text) {
        // Drops each parenthesised group that holds no opening parenthesis before normalising, so
        // "Foo(x)Bar" becomes "FooBar"; nested "a(b(c)d)" only loses the inner group, leaving
        // "a(bd)". Null or empty text gives null.
        return TextUtils.isEmpty(text) ? null : TextHelper.normalize(text.replaceAll("\\([^\\(]*\\)", ""));
    }

    public static String getStackTraceText(Throwable t) {
        Writer writer = null;
        PrintWriter printWriter = null;
        // Stays empty if printing the trace throws.
        String trace = "";
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            t.printStackTrace(printWriter);
            // Walks the cause chain and prints each cause after the top throwable's trace.
            Throwable cause = t.getCause();
            // 逐层打印异常原因
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            trace = writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (printWriter != null) {
                    printWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return trace;
    }

    public static String buildReportHeader(String localtime, String report) {
        // LinkedHashMap keeps insertion order, so header lines appear in the order put below.
        Map<String, String> headerInfos = new LinkedHashMap<>();
        headerInfos.put("buildBranch", "HEAD");
        headerInfos.put("buildHost", "builder@buildhost.example");
        headerInfos.put("buildRevision", "e2d8ccf");
        headerInfos.put("system: ", Build.DISPLAY);
        headerInfos.put("battery: ", DeviceStatus.getBatteryInfo());
        headerInfos.put("rooted: ", DeviceStatus.isRooted() ? "yes" : "no");
        headerInfos.put("ram: ", SystemInfo.getRamInfo());
        headerInfos.put("disk: ", SystemInfo.getDiskInfo());
        headerInfos.put("time: ", localtime);
        Iterator<Map.Entry<String, String>> entrySet = headerInfos.entrySet().iterator();
        StringBuilder headerBuilder = new StringBuilder();
        Map.Entry<String, String> entry = null;
        while (entrySet.hasNext()) {
            entry = entrySet.next();
            if (entry != null) {
                // Key and value are joined directly, so any ": " comes from the key itself.
                headerBuilder.append(entry.getKey()).append(entry.getValue());
                headerBuilder.append(System.getProperty("line.separator"));
            }
        }
        // After the header lines comes one blank line, then the report text, then three line
        // separators that close the block.
        headerBuilder.append(System.getProperty("line.separator")).
                append(report).
                append(System.getProperty("line.separator")).
                append(System.getProperty("line.separator")).
                append(System.getProperty("line.separator"));

        return headerBuilder.toString();
    }

    public static SharedPreferences getCrashPrefs(Context context) {
        SharedPreferences prefs = null;
        // A null context gives null instead of throwing.
        if (context != null) {
            prefs = context.getSharedPreferences("crashSP", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
