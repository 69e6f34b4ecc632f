/*
 * Lazily creates a single MediaStats and returns that same instance on every call.
 */
package com.netease.nrtc.monitor.statistics.model;

public class StatsSource {

    private MediaStats stats;

    public MediaStats getStats() {
        if (stats == null) {
            stats = new MediaStats();
        }
        return stats;
    }
}
