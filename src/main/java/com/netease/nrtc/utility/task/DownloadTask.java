/*
 * Wraps a TransferWorker as a Runnable so that a download can be handed to a thread or an
 * executor. create checks the arguments through TransferUtils, then builds the worker from the
 * bucket, object key and token in the params, together with the target file, filter data and URL.
 * The constructor attaches the listener to the worker, and run only calls execute.
 */
package com.netease.nrtc.utility.task;

import android.content.Context;

import com.netease.nrtc.utility.transfer.core.TransferWorker;
import com.netease.nrtc.utility.transfer.exception.TransferException;
import com.netease.nrtc.utility.file.TransferUtils;
import com.netease.nrtc.utility.transfer.model.TransferListener;
import com.netease.nrtc.utility.transfer.model.TransferParams;

import java.io.File;

public class DownloadTask implements Runnable {
    private static final String TAG = TransferUtils.getTag(DownloadTask.class);
    private TransferWorker worker;

    public DownloadTask(TransferWorker worker, TransferListener downloadResultListener) {
        this.worker = worker;
        this.worker.setListener(downloadResultListener);
    }

    @Override
    public void run() {
        this.worker.execute();
    }

    public static DownloadTask create(Context context, File targetFile, Object filterData, String originalUrl, TransferParams config, TransferListener listener) throws TransferException {
        // If this check throws TransferException, no worker or task is built.
        TransferUtils.checkArguments(context, targetFile, filterData, config, listener);
        return new DownloadTask(new TransferWorker(context, config.getBucket(), config.getObjectKey(), config.getToken(), targetFile, filterData, originalUrl, config), listener);
    }
}
