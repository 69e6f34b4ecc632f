// Stand-in for the file storage download worker: GETs the object from the storage server
// (the original URL, else EngineConfig.storageServer()/bucket/objectKey) into the target file.
package com.netease.nrtc.utility.transfer.core;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.utility.net.HttpUtils;
import com.netease.nrtc.utility.transfer.exception.TransferException;
import com.netease.nrtc.utility.transfer.model.TransferListener;
import com.netease.nrtc.utility.transfer.model.TransferParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferWorker {

    private final String url;
    private final String token;
    private final File target;
    private final Object filterData;
    private TransferListener listener;

    public TransferWorker(Context context, String bucket, String objectKey, String token, File target,
                          Object filterData, String originalUrl, TransferParams params) {
        this.url = TextUtils.isEmpty(originalUrl) ? EngineConfig.storageServer() + "/" + bucket + "/" + objectKey : originalUrl;
        this.token = token;
        this.target = target;
        this.filterData = filterData;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public void execute() {
        try {
            HttpURLConnection connection = HttpUtils.openConnection(url, "GET");
            HttpUtils.addHeader(connection, "x-token", token);
            int code = connection.getResponseCode();
            if (code != 200) {
                throw new TransferException("download failed: " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            listener.onSuccess(filterData, target);
        } catch (IOException e) {
            listener.onFailure(filterData, new TransferException(e.toString()));
        } catch (TransferException e) {
            listener.onFailure(filterData, e);
        }
    }
}
