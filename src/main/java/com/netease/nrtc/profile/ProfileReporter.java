package com.netease.nrtc.profile;

/**
 * Profiling points of the media pipeline. Nothing in this project reads profiling samples, so the
 * points record nothing.
 */
public final class ProfileReporter {

    /**
     * Created eagerly. The private constructor keeps it the only instance.
     */
    private static final ProfileReporter INSTANCE = new ProfileReporter();

    private ProfileReporter() {
    }

    public static ProfileReporter getInstance() {
        return INSTANCE;
    }

    /**
     * All arguments are ignored, and both methods return at once.
     */
    public void recordDuration(String category, String name, String key, int flags) {
    }

    public void recordValue(String category, String name, String key, String value, int flags) {
    }
}
