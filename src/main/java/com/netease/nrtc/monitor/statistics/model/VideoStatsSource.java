/*
 * Creates the video stats set on the first request, then returns that same set on every later
 * call.
 */
package com.netease.nrtc.monitor.statistics.model;

public class VideoStatsSource {

    private VideoStatsSet stats;

    public VideoStatsSet getVideoStats() {
        if (stats == null) {
            stats = new VideoStatsSet();
        }
        return stats;
    }
}
