/*
 * Static settings facade for voice: the effect enable and support flags, the device flag and the
 * codec rate and channel count are forwarded to DeviceCapabilities, which holds that state.
 * SAMPLE_RATES and CHANNEL_COUNTS are the allowed formats that MockAudioRecorder.writeAudio
 * checks. selectCodecIndex and selectFallbackCodecIndex return a codec value from the stored
 * configuration, or else from the Opus preference and the device tier. createCodec builds a Codec
 * through the Codec factories and then applies the caller's settings and a tier-based complexity.
 */
package com.netease.nrtc.voice.settings;

import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.engine.rawapi.RtcAudioCodec;
import com.netease.nrtc.utility.DeviceTier;
import com.netease.nrtc.voice.codec.Codec;
import com.netease.nrtc.voice.device.DeviceCapabilities;

/**
 * 音频设备配置类（音效、采样率、码率等）
 */

public class VoiceConfig {

    /**
     * 允许通话使用的采样率 param：[8000|16000|32000|44100|48000]
     */
    final public static int[] SAMPLE_RATES = {8000, 16000, 32000, 44100, 48000};
    /**
     * 允许通话使用的2种声道数 param：[1|2]
     */
    final public static int[] CHANNEL_COUNTS = {1, 2};

    /**
     * @return 返回回声消除是否开启标志位
     */
    public static boolean isAecEnabled() {
        // Every accessor below only forwards to DeviceCapabilities; this class keeps no mutable
        // state of its own.
        return DeviceCapabilities.isAecEnabled();
    }

    /**
     * @return 返回噪音抑制是否开启标志位
     */
    public static boolean isNsEnabled() {
        return DeviceCapabilities.isNsEnabled();
    }

    /**
     * @return 返回自动增益是否开启标志位
     */
    public static boolean isAgcEnabled() {
        return DeviceCapabilities.isAgcEnabled();
    }

    /**
     * setAecEnabled(boolean enabled) 设置回声消除开关
     */
    public static void setAecEnabled(boolean enabled) {
        DeviceCapabilities.setAecEnabled(enabled);
    }

    /**
     * setNsEnabled(boolean enabled) 设置噪音抑制开关
     */
    public static void setNsEnabled(boolean enabled) {
        DeviceCapabilities.setNsEnabled(enabled);
    }

    /**
     * setAgcEnabled(boolean enabled) 设置自动增益开关
     */
    public static void setAgcEnabled(boolean enabled) {
        DeviceCapabilities.setAgcEnabled(enabled);
    }

    /**
     * 系统是否支持回声消除
     */
    public static boolean isAecSupported() {
        return DeviceCapabilities.isAecSupported();
    }

    /**
     * 系统是否支持噪音抑制
     */
    public static boolean isNsSupported() {
        return DeviceCapabilities.isNsSupported();
    }

    /**
     * 系统是否支持自动增益
     */
    public static boolean isAgcSupported() {
        return DeviceCapabilities.isAgcSupported();
    }

    /**
     * 设置系统回声消除是否支持
     */
    public static void setAecSupport(boolean support) {
        DeviceCapabilities.setAecSupported(support);
    }

    /**
     * 设置系统噪音抑制是否支持
     */
    public static void setNsSupport(boolean support) {
        DeviceCapabilities.setNsSupported(support);
    }

    /**
     * 设置系统自动增益是否支持
     */
    public static void setAgcSupport(boolean support) {
        DeviceCapabilities.setAgcSupported(support);
    }

    /**
     * 更新设备相关标识
     */
    public static void setDeviceFlag(boolean isDeviceOpenslLeaky) {
        DeviceCapabilities.setDeviceFlag(isDeviceOpenslLeaky);
    }

    /**
     * 设置通话【采样率】 param：在{@link #SAMPLE_RATES}中选择
     */
    public static void setCodecSampleRate(int sampleRate) {
        DeviceCapabilities.setCodecSampleRate(sampleRate);
    }

    /**
     * 设置通话【声道数】 param：在{@link #CHANNEL_COUNTS}中选择
     */
    public static void setCodecChannels(int channels) {
        DeviceCapabilities.setCodecChannels(channels);
    }

    /**
     * 选择编码器格式，有配置时使用配置的编码器
     */
    public static int selectCodecIndex(boolean isOpusPrefered) {
        int codecIndex;
        // A configured AUDIO_CODEC wins over both the preference and the tier; the stored value
        // must be a String, or the cast fails.
        if (ConfigStore.contains(ConfigKeys.AUDIO_CODEC)) {
            String codecLevelStr = (String) ConfigStore.get(ConfigKeys.AUDIO_CODEC);
            codecIndex = RtcAudioCodec.codecIndex(codecLevelStr);
        } else {
            // With Opus preferred, tier 1 gets 5 and every other tier gets 4.
            if (isOpusPrefered) {
                switch (DeviceTier.getTier()) {
                    case 1:
                        codecIndex = 5;
                        break;
                    default:
                        codecIndex = 4;
                        break;
                }
            } else {
                // Without the preference, the value is parsed from a fixed string: one string for
                // tier 1 and another for all other tiers.
                switch (DeviceTier.getTier()) {
                    case 1:
                        codecIndex = Integer.parseInt("5432");
                        break;
                    default:
                        codecIndex = Integer.parseInt("4532");
                        break;
                }
            }
        }
        return codecIndex;
    }

    /**
     * 选择备用编码器格式，有配置时使用配置的编码器
     */
    public static int selectFallbackCodecIndex(boolean isOpusPrefered) {
        int codecIndex;
        if (ConfigStore.contains(ConfigKeys.AUDIO_CODEC)) {
            String codecLevelStr = (String) ConfigStore.get(ConfigKeys.AUDIO_CODEC);
            codecIndex = RtcAudioCodec.codecIndex(codecLevelStr);
        } else {
            if (isOpusPrefered) {
                switch (DeviceTier.getTier()) {
                    case 1:
                        codecIndex = 5;
                        break;
                    default:
                        codecIndex = 4;
                        break;
                }
            } else {
                // Unlike selectCodecIndex, both branches here return the same parsed value, so the
                // tier matters only when Opus is preferred.
                switch (DeviceTier.getTier()) {
                    case 1:
                        codecIndex = Integer.parseInt("4532");
                        break;
                    default:
                        codecIndex = Integer.parseInt("4532");
                        break;
                }
            }
        }
        return codecIndex;
    }

    /**
     * @return 根据配置参数构建对应的编码器实例
     */
    public static Codec createCodec(int codecType, int frameSizeMs, int bitrate,
                                    boolean is48k, boolean is2Chan, boolean useVbr, boolean useFec) {
        Codec inst;
        // A positive frame length uses the frame-aware factories; 0 or a negative length takes
        // each codec's default length, e.g. Opus at 48 kHz gets 20 ms.
        if (frameSizeMs > 0) {
            inst = Codec.createByTypeAndFrame(codecType, frameSizeMs, is48k, is2Chan);
        } else {
            inst = Codec.createByType(codecType, is48k, is2Chan);
        }

        // Unknown codec types fall back to 60 ms iLBC, so the result is never null.
        if (inst == null) {
            inst = Codec.createDefault();
        }

        // These replace the values set by the constructors, e.g. the 64000 bps that Opus picks at
        // 48 kHz or the 0 used by the other codecs.
        inst.bitrate = bitrate;
        inst.useVbr = useVbr;
        inst.useFec = useFec;

        // Tier 1 gets complexity 0, tier 2 gets 3 and any other tier gets 5.
        switch (DeviceTier.getTier()) {
            case 1:
                inst.complexity = 0;
                break;
            case 2:
                inst.complexity = 3;
                break;
            default:
                inst.complexity = 5;
                break;
        }
        if (EngineConfig.lowComplexity) {
            // Applied after the tier choice, so it overrides it: tier 3 gives 5 first, then 0.
            inst.complexity = 0;
        }
        return inst;
    }
}
