// Stand-in for the URL scheme of the file storage: objects live at <storage server>/<key>.
package com.netease.nrtc.utility.upload.net;

import com.netease.nrtc.engine.impl.EngineConfig;

public final class UrlBuilder {

    private UrlBuilder() {
    }

    public static String buildUrl(String uploadKey) {
        return EngineConfig.storageServer() + "/" + uploadKey;
    }
}
