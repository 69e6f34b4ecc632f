// Stand-in for the file storage upload client: PUTs the file to the storage server
// (EngineConfig.storageServer()) on the calling thread and reports through the callback.
package com.netease.nrtc.utility.upload;

import com.netease.nrtc.utility.net.HttpUtils;
import com.netease.nrtc.utility.upload.net.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;

public final class FileUploader {

    private FileUploader() {
    }

    /** The stand-in keeps no client state, so there is nothing to set up. */
    public static void init() {
    }

    public static void upload(String filePath, Object tag, String uploadKey, UploadCallback callback) {
        try {
            byte[] bytes = Files.readAllBytes(new File(filePath).toPath());
            HttpURLConnection connection = HttpUtils.openConnection(UrlBuilder.buildUrl(uploadKey), "PUT");
            connection.setDoOutput(true);
            HttpUtils.writeBody(connection, bytes);
            callback.onProgress(tag, bytes.length, bytes.length);
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = HttpUtils.readToString(in);
            if (code == 200) {
                callback.onSuccess(tag, body);
            } else {
                callback.onFailure(tag, code, body);
            }
        } catch (IOException e) {
            callback.onFailure(tag, -1, e.toString());
        }
    }
}
