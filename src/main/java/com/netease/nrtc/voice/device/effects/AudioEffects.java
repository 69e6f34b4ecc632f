/*
 * Wraps the Android echo canceller, noise suppressor and automatic gain control effects for one
 * recording session. create returns an instance only on API 16 or higher, otherwise null. setAec,
 * setNs and setAgc store the wanted on/off state, enable(audioSession) then builds each available
 * effect on that session and applies the state, and release frees them. While an effect object
 * exists its wanted state can only be re-set to the same value; a different value is refused until
 * release clears the object.
 */
package com.netease.nrtc.voice.device.effects;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.netease.nrtc.base.ApiCompat;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.voice.device.DeviceCapabilities;

public class AudioEffects {

    /**
     * Each effect object is non-null only between a successful enable and release, and that
     * non-null state is what the setters treat as recording.
     */
    private AcousticEchoCanceler aecEffect = null;
    private NoiseSuppressor nsEffect = null;
    private AutomaticGainControl agcEffect = null;
    /**
     * Wanted states set by the setters; they survive release and are applied by the next enable.
     */
    private boolean aecEnabled = false;
    private boolean nsEnabled = false;
    private boolean agcEnabled = false;

    private AudioEffects() {
        Trace.info("AudioEffectsHardware", "ctor");
    }

    public static AudioEffects create() {
        AudioEffects inst;
        // Below API 16 callers get null and must check it before use.
        if (!ApiCompat.isApi16OrHigher()) {
            Trace.error("AudioEffectsHardware", -99998L, "API level 16 or higher is required!");
            inst = null;
        } else {
            inst = new AudioEffects();
        }

        return inst;
    }

    /**
     * Returns true only when the value is stored. If the platform lacks AEC, the wanted state is
     * forced to false and false is returned; if the effect exists and the value differs, nothing
     * changes and false is returned. For example, with AEC on while recording, setAec(true)
     * returns true but setAec(false) returns false.
     */
    boolean setAec(boolean enable) {
        Trace.debug("AudioEffectsHardware", -99998L, "setAEC(" + enable + ")");
        boolean res = false;
        if (!DeviceCapabilities.isPlatformAecSupported()) {
            Trace.error("AudioEffectsHardware", -99998L, "Platform AEC is not supported");
            this.aecEnabled = false;
        } else if (aecEffect != null && enable != this.aecEnabled) {
            Trace.error("AudioEffectsHardware", -99998L, "Platform AEC state can\'t be modified while recording");
        } else {
            this.aecEnabled = enable;
            res = true;
        }

        return res;
    }

    /**
     * Same rules as setAec, applied to noise suppression.
     */
    boolean setNs(boolean enable) {
        Trace.debug("AudioEffectsHardware", -99998L, "setNS(" + enable + ")");
        boolean res = false;
        if (!DeviceCapabilities.isPlatformNsSupported()) {
            Trace.error("AudioEffectsHardware", -99998L, "Platform NS is not supported");
            this.nsEnabled = false;
        } else if (nsEffect != null && enable != this.nsEnabled) {
            Trace.error("AudioEffectsHardware", -99998L, "Platform NS state can\'t be modified while recording");
        } else {
            this.nsEnabled = enable;
            res = true;
        }

        return res;
    }

    boolean setAgc(boolean enable) {
        Trace.debug("AudioEffectsHardware", -99998L, "setAGC(" + enable + ")");
        boolean res = false;
        if (!DeviceCapabilities.isPlatformAgcSupported()) {
            Trace.error("AudioEffectsHardware", -99998L, "Platform AGC is not supported");
            this.agcEnabled = false;
        } else if (agcEffect != null && enable != this.agcEnabled) {
            Trace.error("AudioEffectsHardware", -99998L, "Platform AGC state can\'t be modified while recording");
        } else {
            this.agcEnabled = enable;
            res = true;
        }

        return res;
    }

    /**
     * The three effects are handled one by one: an effect that DeviceCapabilities reports
     * unavailable is skipped, and a failed create only logs and leaves its field null, so the
     * other effects still start.
     */
    public void enable(int audioSession) {
        boolean isEnabled;
        boolean enable;
        Trace.debug("AudioEffectsHardware", -99998L, "enable(audioSession=" + audioSession + ")");
        if (DeviceCapabilities.isAecEffectAvailable()) {
            aecEffect = AcousticEchoCanceler.create(audioSession);
            if (aecEffect != null) {
                isEnabled = aecEffect.getEnabled();
                // The effect is turned on only when both the wanted flag and platform support
                // hold; otherwise setEnabled(false) is called explicitly rather than leaving the
                // effect in the state it was created in.
                enable = this.aecEnabled && DeviceCapabilities.isPlatformAecSupported();
                // A non-success result is only logged; the state is then read back and logged, so
                // the actual outcome can be checked.
                if (aecEffect.setEnabled(enable) != AudioEffect.SUCCESS) {
                    Trace.error("AudioEffectsHardware", -99998L, "Failed to set the AcousticEchoCanceler state");
                }

                Trace.info("AudioEffectsHardware", -99998L,
                        "AcousticEchoCanceler: was " + (isEnabled ? "enabled" : "disabled") + ", enable: " + enable +
                                ", is now: " + (aecEffect.getEnabled() ? "enabled" : "disabled"));
            } else {
                Trace.error("AudioEffectsHardware", -99998L, "Failed to create the AcousticEchoCanceler instance");
            }
        }

        if (DeviceCapabilities.isNsEffectAvailable()) {
            nsEffect = NoiseSuppressor.create(audioSession);
            if (nsEffect != null) {
                isEnabled = nsEffect.getEnabled();
                enable = nsEnabled && DeviceCapabilities.isPlatformNsSupported();
                if (nsEffect.setEnabled(enable) != AudioEffect.SUCCESS) {
                    Trace.error("AudioEffectsHardware", -99998L, "Failed to set the NoiseSuppressor state");
                }

                Trace.info("AudioEffectsHardware", -99998L,
                        "NoiseSuppressor: was " + (isEnabled ? "enabled" : "disabled") + ", enable: " + enable +
                                ", is now: " + (nsEffect.getEnabled() ? "enabled" : "disabled"));
            } else {
                Trace.error("AudioEffectsHardware", -99998L, "Failed to create the NoiseSuppressor instance");
            }
        }

        if (DeviceCapabilities.isAgcEffectAvailable()) {
            agcEffect = AutomaticGainControl.create(audioSession);
            if (agcEffect != null) {
                isEnabled = agcEffect.getEnabled();
                enable = agcEnabled && DeviceCapabilities.isPlatformAgcSupported();
                if (agcEffect.setEnabled(enable) != AudioEffect.SUCCESS) {
                    Trace.error("AudioEffectsHardware", -99998L, "Failed to set the AutomaticGainControl state");
                }

                Trace.info("AudioEffectsHardware", -99998L,
                        "AutomaticGainControl: was " + (isEnabled ? "enabled" : "disabled") + ", enable: " + enable +
                                ", is now: " + (agcEffect.getEnabled() ? "enabled" : "disabled"));
            } else {
                Trace.error("AudioEffectsHardware", -99998L, "Failed to create the AutomaticGainControl instance");
            }
        }
    }

    /**
     * Releasing and nulling each effect lets the setters change the wanted states again; the
     * wanted flags themselves are kept.
     */
    public void release() {
        Trace.info("AudioEffectsHardware", -99998L, "release");
        if (aecEffect != null) {
            aecEffect.release();
            aecEffect = null;
        }

        if (nsEffect != null) {
            nsEffect.release();
            nsEffect = null;
        }

        if (agcEffect != null) {
            agcEffect.release();
            agcEffect = null;
        }

    }
}
