/*
 * Assigns each reported API call a small integer id and maps the id back to the name sent in
 * reports; events of this kind are named "function".
 */
package com.netease.nrtc.reporter.apicall;

import android.util.SparseArray;

import com.netease.nrtc.reporter.core.EventBase;

public class ApiCallType extends EventBase {
    /**
     * Static fields initialise in textual order, so ids run from 1 for CUSTOM_AUDIO to 10 for
     * SET_VIDEO_SUB, and the static block below runs after all of them, so every put sees its
     * final id.
     */
    private static int idCounter = 0;
    public static final int CUSTOM_AUDIO = ++idCounter;
    public static final int SELF_MUTE = ++idCounter;
    public static final int SELF_MIC_MUTE = ++idCounter;
    public static final int SET_SPEAKER = ++idCounter;
    public static final int SET_MIC = ++idCounter;
    public static final int START_EAR_BACK = ++idCounter;
    public static final int SET_ALL_USER_AUDIO_MUTE = ++idCounter;
    public static final int SET_CAMERA = ++idCounter;
    public static final int SET_VIDEO_QUALITY = ++idCounter;
    public static final int SET_VIDEO_SUB = ++idCounter;

    private static final SparseArray<String> operationNames = new SparseArray<>();

    static {
        operationNames.put(CUSTOM_AUDIO, "custom_audio");
        operationNames.put(SELF_MUTE, "self_mute");
        operationNames.put(SELF_MIC_MUTE, "self_mic_mute");
        operationNames.put(SET_SPEAKER, "set_speaker");
        operationNames.put(SET_MIC, "set_mic");
        operationNames.put(START_EAR_BACK, "start_ear_back");
        operationNames.put(SET_ALL_USER_AUDIO_MUTE, "set_all_user_audio_mute");
        operationNames.put(SET_CAMERA, "set_camera");
        operationNames.put(SET_VIDEO_QUALITY, "set_video_quality");
        operationNames.put(SET_VIDEO_SUB, "set_video_sub");
    }

    /**
     * Returns null for an id with no entry, such as 0 or 11.
     */
    public static String nameOf(int type) {
        return operationNames.get(type);
    }

    @Override
    public String eventName() {
        return "function";
    }
}
