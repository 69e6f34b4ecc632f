package com.netease.nrtc.utility.controller;

/**
 * The controller's network type and audio codec mode at one moment.
 */
public class MediaParamsSnapshot {
    /**
     * All fields are final, so a snapshot never changes after construction.
     */
    public final boolean fullBand;
    public final boolean music;
    public final int networkType;

    public MediaParamsSnapshot(boolean fullBand, boolean music, int networkType) {
        this.fullBand = fullBand;
        this.music = music;
        this.networkType = networkType;
    }
}
