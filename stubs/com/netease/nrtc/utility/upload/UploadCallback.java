// Stand-in for the callback of the file storage upload client.
package com.netease.nrtc.utility.upload;

public interface UploadCallback {

    void onProgress(Object tag, long progress, long total);

    void onSuccess(Object tag, String result);

    void onCanceled(Object tag);

    void onFailure(Object tag, int statusCode, String error);
}
