package com.netease.nrtc.engine.rawapi;

/**
 * The media engine.
 */
public interface IRtcEngine {

    /**
     * @return the build number of this media library; cached compat config of another build is
     * fetched again
     */
    static int versionCode() {
        // Changing this number makes cached compat config be fetched again.
        return 1;
    }
}
