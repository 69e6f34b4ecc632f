/*
 * Uploads zipped SDK logs for a channel in two steps. upload records a pending task for a
 * LogUploadInfo, and submitUpload hands that task to a background thread. The task has
 * LogPathManager zip the log folder and uploads the archive with FileUploader. On success it calls
 * the log server's uploadSdkLog endpoint with channel, user, app key, the uploaded file's URL and
 * device id, then deletes the local zip.
 */
package com.netease.nrtc.utility.logupload;

import android.net.Uri;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.base.http.HttpClient;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.engine.impl.LogUploadInfo;
import com.netease.nrtc.utility.upload.FileUploader;
import com.netease.nrtc.utility.upload.UploadCallback;
import com.netease.nrtc.utility.upload.net.UrlBuilder;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LogUploadService {

    private final LogPathManager logPathManager;
    private UploadTask uploadTask;

    /**
     * No core threads, at most one worker and an unbounded queue, so submitted tasks run one after
     * another. The worker ends after 30 seconds idle.
     */
    private final ExecutorService executor = new ThreadPoolExecutor(
            0,
            1,
            30L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>()
    );

    private LogUploadService() {
        logPathManager = new LogPathManager();
    }

    public static LogUploadService newInstance(String logDir) {
        LogUploadService service = new LogUploadService();
        service.configureLogDir(logDir);
        return service;
    }

    private void configureLogDir(String logDir) {
        logPathManager.setLogDir(logDir);
        FileUploader.init();
    }

    public void upload(LogUploadInfo info) {
        // A pending task for the same channel id is kept, not replaced. A different channel
        // replaces any pending task that was not yet submitted.
        if (uploadTask != null && uploadTask.getTaskId() == info.getChannelId()) {
            // 重复任务
            Trace.info("LogUploadService", "upload task is running");
        } else {
            uploadTask = new UploadTask(logPathManager, info);
        }
    }

    public void submitUpload() {
        if (uploadTask != null) {
            executor.execute(uploadTask);
            // Clearing the task after queuing it means a later upload for the same channel builds
            // a new task instead of being ignored as a duplicate.
            uploadTask = null;
        }
    }

    private static class UploadTask implements Runnable {

        private final LogUploadInfo info;
        private final LogPathManager manager;

        UploadTask(LogPathManager manager, LogUploadInfo info) {
            this.manager = manager;
            this.info = info;
        }

        @Override
        public void run() {
            String logPath = null;
            // 获取日志zip文件路径
            try {
                // The archive name depends only on the channel id, so channel 42 gives tmp_42.zip,
                // and a zip left from an earlier attempt for that channel is reused.
                logPath = manager.zipLogs(String.format("tmp_%d.zip", info.getChannelId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no log dir is set or when zipping threw, since both leave logPath null.
            if (logPath == null) {
                Trace.error("LogUploadService", "path not found:" + manager.getLogDir());
            } else {
                final File zipFile = new File(logPath);
                // 上传日志zip文件
                FileUploader.upload(logPath, logPath, info.getUploadKey(), new UploadCallback() {
                    @Override
                    public void onProgress(Object tag, long progress, long total) {
                        Trace.debug("LogUploadService", String.format("onProgress: %s %d/%d", tag, progress, total));
                    }

                    @Override
                    public void onSuccess(Object tag, String result) {
                        Trace.info("LogUploadService", String.format("file upload onSuccess: %s", tag));
                        Uri.Builder builder = Uri
                                .parse(EngineConfig.logServer() + "/api/uploadSdkLog.action").buildUpon();
                        builder.appendQueryParameter("cid", String.valueOf(info.getChannelId()));
                        builder.appendQueryParameter("uid", String.valueOf(info.getUserId()));
                        builder.appendQueryParameter("appkey", EngineConfig.appKey);
                        // The URL is built from the same upload key passed to FileUploader.upload,
                        // so the server is pointed at the file just stored.
                        builder.appendQueryParameter("sdkLogUrl", UrlBuilder.buildUrl(info.getUploadKey()));
                        builder.appendQueryParameter("deviceid", info.getDeviceId());
                        HttpClient.HttpResult r = HttpClient.get(builder.build().toString());
                        if (r == null || r.code != 200) {
                            Trace.error("LogUploadService", String.format("call http failed: %s", r == null ? "null" : r.content));
                        } else {
                            Trace.info("LogUploadService", String.format("call http onSuccess: %s %s", tag, r.content));
                        }
                        // The zip is deleted after any successful file upload, whatever the server
                        // call returned. After a failed upload it stays and is reused by the next
                        // attempt for the channel.
                        zipFile.delete();
                    }

                    @Override
                    public void onCanceled(Object tag) {
                    }

                    @Override
                    public void onFailure(Object tag, int statusCode, String error) {
                        Trace.error("LogUploadService", String.format("onFailure: %s %d %s", tag, statusCode, error));
                    }
                });
            }
        }

        public long getTaskId() {
            return info.getChannelId();
        }
    }
}
