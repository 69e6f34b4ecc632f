/*
 * Zips the log files lying directly in a configured folder into a named archive in that same
 * folder and returns the archive's absolute path. It returns null when no folder is set.
 * listLogFiles gathers the paths and zipFiles hands them to ZipUtils.zipPaths. zipLogs is
 * synchronized, so calls on one instance run one at a time.
 */
package com.netease.nrtc.utility.logupload;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LogPathManager {

    private String logDir;

    LogPathManager() {
    }

    synchronized String zipLogs(String zipFilename) throws Exception {
        String outZip;
        if (TextUtils.isEmpty(logDir)) {
            outZip = null;
        } else {
            File zip = new File(logDir, zipFilename);
            // An archive that already has this name is returned as it is, without re-zipping, even
            // if newer logs exist.
            if (zip.exists()) {
                outZip = zip.getAbsolutePath();
            } else {
                List<String> list = listLogFiles(logDir);
                zipFiles(list, zip.getAbsolutePath());
                outZip = zip.getAbsolutePath();
            }
        }
        return outZip;
    }

    private List<String> listLogFiles(String path) {
        List<String> list;
        if (TextUtils.isEmpty(path)) {
            list = null;
        } else {
            list = new LinkedList<>();
            File file = new File(path);
            File[] files = file.listFiles();
            if (files.length > 0) {
                for (File f : files) {
                    if (!f.isDirectory()
                            && f.getName().contains(".log")) {
                        list.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return list;
    }

    private void zipFiles(List<String> list, String out) throws Exception {
        File file = new File(out);
        // Removes any earlier archive at the output path so ZipUtils writes a fresh one.
        if (file.exists()) {
            file.delete();
        }
        ZipUtils.zipPaths(list, out);
    }

    void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    String getLogDir() {
        return logDir;
    }
}
