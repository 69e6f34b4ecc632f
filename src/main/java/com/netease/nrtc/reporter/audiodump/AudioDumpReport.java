/*
 * Packs a directory of audio dump files into one zip and uploads it as a report tagged with the
 * user id and call id. prepare builds the zip next to the directory, isCommit lets the upload go
 * ahead only if that zip was made, and addFilePart attaches it. dispose removes the zip and, when
 * EngineConfig.deleteDumpFiles is set, the dump directory too. submit builds an instance and
 * starts its report in one call.
 */
package com.netease.nrtc.reporter.audiodump;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.BaseReporter;
import com.netease.nrtc.utility.logupload.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioDumpReport extends BaseReporter {
    private String dumpDir;
    private long callId;
    private File dumpZip;

    public static void submit(Context context, String dumpDir, long callId) {
        new AudioDumpReport(context, dumpDir, callId).report();
    }

    public AudioDumpReport(Context context, String dumpDir, long callId) {
        super(context);
        this.dumpDir = dumpDir;
        this.callId = callId;
    }

    @Override
    public void prepare() {
        if (!TextUtils.isEmpty(dumpDir)) {
            try {
                File dumpDirFile = new File(dumpDir);
                File[] children = dumpDirFile.listFiles();
                // A zip is made only when the dump directory exists and holds at least one file;
                // otherwise, or when zipping fails, dumpZip is null and nothing is committed.
                if (children != null && children.length != 0) {
                    // The zip sits beside the directory, not in it, so zipping does not take in
                    // its own output; dumpDir "/a/dump" gives "/a/dump_audioDump.zip".
                    dumpZip = new File(dumpDir + "_audioDump.zip");
                    if (dumpZip != null) {
                        ZipUtils.zipPath(dumpDir, dumpZip.getAbsolutePath());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                dumpZip = null;
            } catch (Exception e) {
                e.printStackTrace();
                dumpZip = null;
            }
        }
    }

    @Override
    protected boolean isCommit() {
        // Reporting proceeds only when prepare made the zip.
        return dumpZip != null;
    }

    @Override
    public void addPrivateFiled(JSONObject body) throws JSONException {
        JSONObject tunnel = new JSONObject();
        tunnel.put("uid", EngineConfig.userId);
        tunnel.put("cid", callId);
        // The fields are nested under the event name, giving {"audioDump":{"uid":…,"cid":…}} in
        // the body.
        body.put(eventName(), tunnel);
    }

    @Override
    public String eventName() {
        return "audioDump";
    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream outputStream) throws IOException {
        writeFile(writer, outputStream, "audioDump", "_audioDump.zip", dumpZip);
    }

    @Override
    public void dispose() {
        if (EngineConfig.deleteDumpFiles) {
            deleteFile(dumpDir);
        }
        // dumpZip is null when prepare made no zip, so nothing is deleted then.
        if (dumpZip != null && dumpZip.exists()) {
            dumpZip.delete();
        }
    }
}
