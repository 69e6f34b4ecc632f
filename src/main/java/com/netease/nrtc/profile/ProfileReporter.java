package com.netease.nrtc.profile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Profiling samples of the media pipeline, kept per category, name and key: how many were taken
 * and the last value.
 */
public final class ProfileReporter {

    private static final ProfileReporter INSTANCE = new ProfileReporter();

    private final Map<String, Sample> samples = new ConcurrentHashMap<>();

    private ProfileReporter() {
    }

    public static ProfileReporter getInstance() {
        return INSTANCE;
    }

    public void recordDuration(String category, String name, String key, int flags) {
        recordValue(category, name, key, String.valueOf(System.currentTimeMillis()), flags);
    }

    public void recordValue(String category, String name, String key, String value, int flags) {
        Sample sample = samples.computeIfAbsent(category + "/" + name + "/" + key, k -> new Sample());
        synchronized (sample) {
            sample.count++;
            sample.lastValue = value;
        }
    }

    private static class Sample {
        long count;
        String lastValue;
    }
}
