package com.netease.nrtc.utility.controller;

/**
 * The network type and audio codec mode the controller was told.
 */
class MediaParams {
    /**
     * Each field is visible across threads, but the pair set by setAudioCodecMode is not updated
     * atomically.
     */
    volatile boolean fullBand;
    volatile boolean music;
    volatile int networkType;

    void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    void setAudioCodecMode(boolean fullBand, boolean highQuality) {
        this.fullBand = fullBand;
        // highQuality is stored as music.
        this.music = highQuality;
    }
}
