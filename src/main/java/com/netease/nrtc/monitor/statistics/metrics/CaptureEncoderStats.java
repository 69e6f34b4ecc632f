/*
 * Declares a chainable setter interface for send-side capture, encoder and network metrics, mixing
 * int, long and String values. Each method carries a key and a typed default, and returns the
 * interface so calls can be chained. Eight keys default to -1 instead of 0. The video capture name
 * is the only String, and the comment markers enclose the ARQ counters from "ov" to "vmrp".
 */
package com.netease.nrtc.monitor.statistics.metrics;

import com.netease.nrtc.base.annotation.StatisticSetter;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInt;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineLong;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineString;

/**
 * Send-side capture, encoder and network statistics; each setter records its value
 * under the annotated key and returns the same builder for chaining.
 */
public interface CaptureEncoderStats {

    /**
     * This is one of only two long keys here, the other being "set_v_kbps". Its neighbour
     * "real_a_kbps" for the encoder rate is an int, so the two audio rates differ in width.
     */
    @StatisticDefineLong(key = "real_a_kbps_n", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats audioNetworkRate(long audioNetworkRate);

    @StatisticDefineInt(key = "real_a_kbps", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats audioEncoderRate(int audioEncoderRate);

    /**
     * This is the only String-valued key, and its default is an empty string rather than null.
     */
    @StatisticDefineString(key = "v_cap_name", defaultValue = "")
    @StatisticSetter
    public CaptureEncoderStats videoCaptureName(String videoCaptureName);

    @StatisticDefineInt(key = "v_cap_fps", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats videoCaptureFps(int videoCaptureFps);

    @StatisticDefineInt(key = "a_volume", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats audioVolume(int audioVolume);

    @StatisticDefineInt(key = "a_cap_volume", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats audioCaptureVolume(int audioCaptureVolume);

    /**
     * This key defaults to -1 instead of 0, as do "apd", "vpd", "nqmt", "nasyn", "easyn", "hresc"
     * and "bwm", so an explicitly set 0 differs from the default.
     */
    @StatisticDefineInt(key = "stm", defaultValue = -1)
    @StatisticSetter
    public CaptureEncoderStats setSendBufferTime(int sendBufferTime);

    @StatisticDefineInt(key = "apd", defaultValue = -1)
    @StatisticSetter
    public CaptureEncoderStats setAudioQueueTime(int audioQueueTime);

    @StatisticDefineInt(key = "vpd", defaultValue = -1)
    @StatisticSetter
    public CaptureEncoderStats setVideoQueueTime(int videoQueueTime);

    @StatisticDefineInt(key = "a_lost", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats setTxAudioLostRate(int txAudioLostRate);

    @StatisticDefineInt(key = "v_lost", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats setTxVideoLostRate(int txVideoLostRate);

    @StatisticDefineInt(key = "nqmt", defaultValue = -1)
    @StatisticSetter
    public CaptureEncoderStats setNewQosMintRtt(int txNewQosMintRtt);

    @StatisticDefineInt(key = "nasyn", defaultValue = -1)
    @StatisticSetter
    public CaptureEncoderStats setNetworkAVAsyncTime(int avAsyncTime);

    /**
     * The parameter name avAsyncTime is the same as in setNetworkAVAsyncTime, but the key "easyn"
     * differs from "nasyn". Only the key tells the two values apart.
     */
    @StatisticDefineInt(key = "easyn", defaultValue = -1)
    @StatisticSetter
    public CaptureEncoderStats setEngineAVAsyncTime(int avAsyncTime);

    @StatisticDefineInt(key = "hresc", defaultValue = -1)
    @StatisticSetter
    public CaptureEncoderStats setHighResVideoStop(int highResVideoStop);

    @StatisticDefineInt(key = "a_fps", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats setTxAudioPacketsPerSecond(int txAudioPacketsPerSecond);

    /**
     * Stored under "rtt_mdev", next to "rtt" from setTxRtt below; both are ints defaulting to 0,
     * not -1.
     */
    @StatisticDefineInt(key = "rtt_mdev", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats setTxJitter(int txJitter);

    @StatisticDefineInt(key = "rtt", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats setTxRtt(int txRtt);

    @StatisticDefineInt(key = "arr", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats audioRedRate(int audioRedRate);

    @StatisticDefineInt(key = "pad_kbps", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats paddingSendBitrate(int paddingSendBitrate);

    /**
     * This is the last of the -1 defaults, so a limit of 0 passed here is still distinct from the
     * unset default.
     */
    @StatisticDefineInt(key = "bwm", defaultValue = -1)
    @StatisticSetter
    public CaptureEncoderStats setBwMaxKbps(int bwMaxKbps);

    /*---------------------ARQ相关 Start-------------------- */
    @StatisticDefineInt(key = "ov", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats otherNetLibVersion(int otherNetLibVersion);

    /**
     * Audio and video get three ARQ counters each, with matching key shapes: "aap"/"vap",
     * "atp"/"vtp" and "amrp"/"vmrp". All are ints defaulting to 0.
     */
    @StatisticDefineInt(key = "aap", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats audio_arq_pkts(int audio_arq_pkts);

    @StatisticDefineInt(key = "atp", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats audio_total_ptks(int audio_total_ptks);

    @StatisticDefineInt(key = "amrp", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats audio_max_respond_pkts(int audio_max_respond_pkts);

    @StatisticDefineInt(key = "vap", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats video_arq_pkts(int video_arq_pkts);

    @StatisticDefineInt(key = "vtp", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats video_total_ptks(int video_total_ptks);

    @StatisticDefineInt(key = "vmrp", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats video_max_respond_pkts(int video_max_respond_pkts);
    /*---------------------ARQ相关 End-------------------- */

    @StatisticDefineInt(key = "set_v_fps", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats videoClientSetFps(int setVideoFps);

    /**
     * The three client-set video values share the "set_v_" prefix. Fps and quality are ints, while
     * the rate under "set_v_kbps" is a long.
     */
    @StatisticDefineInt(key = "set_v_quality", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats videoClientSetQuality(int setVideoQuality);

    @StatisticDefineLong(key = "set_v_kbps", defaultValue = 0)
    @StatisticSetter
    public CaptureEncoderStats videoClientSetRate(long setVideoRate);
}
