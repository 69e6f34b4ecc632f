/*
 * Builds one-line log texts for audio devices and microphones, and writes the current AudioManager
 * state through Trace. The application context comes from EngineConfig, so logAudioState reports
 * real values only after that context is set.
 */
package com.netease.nrtc.voice.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MicrophoneInfo;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.engine.impl.EngineConfig;

/**
 * Log texts of audio devices and of the audio state.
 */
public final class AudioDeviceUtil {

    private AudioDeviceUtil() {
    }

    /**
     * TargetApi only silences lint; AudioDeviceInfo exists from API 23, so callers must check the
     * level.
     */
    @TargetApi(23)
    public static String deviceInfoToString(AudioDeviceInfo info) {
        return "id=" + info.getId() + ", type=" + info.getType() + ", name=" + info.getProductName()
                + ", source=" + info.isSource();
    }

    /**
     * MicrophoneInfo exists only from API 28, so callers must check the level.
     */
    @TargetApi(28)
    public static String microphoneInfoToString(MicrophoneInfo info) {
        return "id=" + info.getId() + ", type=" + info.getType() + ", description=" + info.getDescription()
                + ", location=" + info.getLocation();
    }

    public static void logAudioState(String tag) {
        Context context = EngineConfig.appContext;
        AudioManager am = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A null context and a missing audio service both log the same fallback line instead of
        // failing.
        if (am == null) {
            Trace.info(tag, "audio state: no audio manager");
            return;
        }
        Trace.info(tag, "audio state: mode=" + am.getMode() + ", speakerphone=" + am.isSpeakerphoneOn()
                + ", micMuted=" + am.isMicrophoneMute() + ", voiceCallVolume="
                + am.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
}
