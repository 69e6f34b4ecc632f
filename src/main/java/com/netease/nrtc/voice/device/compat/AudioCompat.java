/*
 * Picks the Android capture source, playout stream type and audio mode for the engine, reading
 * EngineConfig.sessionMode and ConfigStore again on every call with no caching. A sessionMode of 1
 * yields the general media settings, and any other value yields the voice-call settings.
 */
package com.netease.nrtc.voice.device.compat;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.engine.impl.EngineConfig;

public class AudioCompat {

    // Each value defaults by engine mode and is replaced by a configured compat value when one is set.

    public static int getRecordAudioSource() {
        // Any sessionMode other than 1, including an unset value, falls through to
        // VOICE_COMMUNICATION.
        int audioSource = (EngineConfig.sessionMode == 1 ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION);

        if (ConfigStore.contains(ConfigKeys.RECORD_AUDIO_SOURCE)) {
            // The mode default is passed as the fallback, so a stored value is returned as it is,
            // even if it is not a valid source constant, and each override is logged.
            audioSource = ConfigStore.getInt(ConfigKeys.RECORD_AUDIO_SOURCE, audioSource);
            Trace.info("AudioDeviceCompat", "record audio source compat: " + audioSource);
        }
        return audioSource;
    }

    public static int getPlayoutStreamType() {
        int streamType = (EngineConfig.sessionMode == 1 ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL);

        if (ConfigStore.contains(ConfigKeys.PLAYOUT_STREAM_TYPE)) {
            streamType = ConfigStore.getInt(ConfigKeys.PLAYOUT_STREAM_TYPE, streamType);
            Trace.info("AudioDeviceCompat", "playout stream type compat: " + streamType);
        }
        return streamType;
    }

    public static int getAudioMode() {
        int mode = (EngineConfig.sessionMode == 1 ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);

        if (ConfigStore.contains(ConfigKeys.AUDIO_MODE)) {
            mode = ConfigStore.getInt(ConfigKeys.AUDIO_MODE, mode);
            Trace.info("AudioDeviceCompat", "audio mode compat: " + mode);
        }
        return mode;
    }

}
