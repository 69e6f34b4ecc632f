/*
 * Keeps process-wide voice settings in static volatile fields, so any thread can set and read them
 * without locks. The use-hardware answers are worked out again on each call from the current
 * fields and from the platform's isAvailable checks. For example, useHardwareNs is true only when
 * nsEnabled and nsSupported are set and NoiseSuppressor.isAvailable() returns true.
 */
package com.netease.nrtc.voice.device;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

/**
 * The voice settings of the engine and what this device offers for them. "Enabled" is whether
 * echo cancelling, noise suppression and gain control are wanted; "supported" whether the system
 * ones may be used; "available" whether the platform has the effect at all. The platform effect is
 * used when it is wanted, supported and available.
 */
public final class DeviceCapabilities {

    /**
     * All six switches start true, so until a setter runs, each platform effect is used wherever
     * the platform has it.
     */
    private static volatile boolean aecEnabled = true;
    private static volatile boolean nsEnabled = true;
    private static volatile boolean agcEnabled = true;
    private static volatile boolean aecSupported = true;
    private static volatile boolean nsSupported = true;
    private static volatile boolean agcSupported = true;
    private static volatile boolean openslLeaky;
    /**
     * Ints default to 0 until their setters run.
     */
    private static volatile int codecSampleRate;
    private static volatile int codecChannels;

    private DeviceCapabilities() {
    }

    public static boolean isAecEnabled() {
        return aecEnabled;
    }

    public static boolean isNsEnabled() {
        return nsEnabled;
    }

    public static boolean isAgcEnabled() {
        return agcEnabled;
    }

    /**
     * Setters take effect on the next use-hardware call, since those read the fields each time.
     */
    public static void setAecEnabled(boolean enabled) {
        aecEnabled = enabled;
    }

    public static void setNsEnabled(boolean enabled) {
        nsEnabled = enabled;
    }

    public static void setAgcEnabled(boolean enabled) {
        agcEnabled = enabled;
    }

    public static boolean isAecSupported() {
        return aecSupported;
    }

    public static boolean isNsSupported() {
        return nsSupported;
    }

    public static boolean isAgcSupported() {
        return agcSupported;
    }

    public static void setAecSupported(boolean supported) {
        aecSupported = supported;
    }

    public static void setNsSupported(boolean supported) {
        nsSupported = supported;
    }

    public static void setAgcSupported(boolean supported) {
        agcSupported = supported;
    }

    /**
     * Asks the platform on every call; the answer is not cached here.
     */
    public static boolean isAecEffectAvailable() {
        return AcousticEchoCanceler.isAvailable();
    }

    public static boolean isNsEffectAvailable() {
        return NoiseSuppressor.isAvailable();
    }

    public static boolean isAgcEffectAvailable() {
        return AutomaticGainControl.isAvailable();
    }

    public static boolean isPlatformAecSupported() {
        // Short-circuit order: when aecSupported is false, the platform is not asked.
        return aecSupported && isAecEffectAvailable();
    }

    public static boolean isPlatformNsSupported() {
        return nsSupported && isNsEffectAvailable();
    }

    public static boolean isPlatformAgcSupported() {
        return agcSupported && isAgcEffectAvailable();
    }

    public static boolean useHardwareAec() {
        // When aecEnabled is false, neither the support flag nor the platform is consulted.
        return aecEnabled && isPlatformAecSupported();
    }

    public static boolean useHardwareNs() {
        return nsEnabled && isPlatformNsSupported();
    }

    public static boolean useHardwareAgc() {
        return agcEnabled && isPlatformAgcSupported();
    }

    /**
     * @param isDeviceOpenslLeaky whether OpenSL ES leaks on this device
     */
    public static void setDeviceFlag(boolean isDeviceOpenslLeaky) {
        // Each call overwrites the previous value; volatile makes it visible to other threads.
        openslLeaky = isDeviceOpenslLeaky;
    }

    public static void setCodecSampleRate(int sampleRate) {
        codecSampleRate = sampleRate;
    }

    public static void setCodecChannels(int channels) {
        codecChannels = channels;
    }
}
