/*
 * Holds one video type's settings, defaulting to zero size, 15 fps and 800*1024 bps. setSize
 * requires width*height > 0 and setFrameRate requires a rate above 0, both checked through
 * Assertions. getSize returns a new IntSize on each call.
 */
package com.netease.nrtc.utility.controller;

import com.netease.nrtc.base.Assertions;
import com.netease.nrtc.base.IntSize;

class VideoConfig {

    private volatile int width = 0;
    private volatile int height = 0;
    private volatile int frameRate = 15;
    private volatile int bitrate = 800 * 1024;


    void setSize(int width, int height) {
        Assertions.checkArgument(width * height > 0);
        this.width = width;
        this.height = height;
    }

    void setFrameRate(int frameRate) {
        Assertions.checkArgument(frameRate > 0);
        this.frameRate = frameRate;
    }

    IntSize getSize() {
        return new IntSize(width, height);
    }

    void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    int getBitrate() {
        return bitrate;
    }
}
