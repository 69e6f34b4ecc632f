// Stand-in for the IM cloud client (com.netease.nimlib.sdk), a service this project cannot have: in memory,
// in the app's process; only the members the app calls.
package com.netease.nimlib.sdk.msg.attachment;

public class FileAttachment implements MsgAttachment {
    private final String path;
    private final String thumbPath;

    public FileAttachment(String path, String thumbPath) {
        this.path = path;
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
