/*
 * Declares the video statistics as chainable setters, each tagged with its storage key, type and
 * default. Numeric keys default to 0 except avg_qp, vcodeci, vhwfb, venc_force_i and venc_gop,
 * which default to -1. Many methods drop the set prefix but carry the same setter tag.
 */
package com.netease.nrtc.monitor.statistics.metrics;

import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInt;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineLong;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineString;
import com.netease.nrtc.base.annotation.StatisticSetter;

public interface VideoStats {
    /**
     * The network rate is a long under real_v_kbps_n, while the encoder rate below is an int under
     * real_v_kbps.
     */
    @StatisticDefineLong(key = "real_v_kbps_n", defaultValue=0)
    @StatisticSetter
    VideoStats videoNetworkRate(long value);

    @StatisticDefineInt(key = "real_v_kbps", defaultValue=0)
    @StatisticSetter
    VideoStats videoEncoderRate(int value);

    @StatisticDefineInt(key = "avg_qp", defaultValue=-1)
    @StatisticSetter
    VideoStats setAvgQP(int value);

    @StatisticDefineInt(key = "vcodeci", defaultValue=-1)
    @StatisticSetter
    VideoStats videoCodecIndex(int value);

    /**
     * real_v_res is the only string key, empty by default.
     */
    @StatisticDefineString(key = "real_v_res", defaultValue="")
    @StatisticSetter
    VideoStats videoSenderResolution(String value);

    @StatisticDefineInt(key = "vfkm", defaultValue=0)
    @StatisticSetter
    VideoStats videoFrameKMin(int value);

    @StatisticDefineInt(key = "vhwfb", defaultValue=-1)
    @StatisticSetter
    VideoStats videoHwFallback(int value);

    @StatisticDefineInt(key = "vin", defaultValue=0)
    @StatisticSetter
    VideoStats videoIframeNum(int value);

    @StatisticDefineInt(key = "avg_over_en_rate", defaultValue=0)
    @StatisticSetter
    VideoStats avgOverFrameRate(int value);

    @StatisticDefineInt(key = "vdfn", defaultValue=0)
    @StatisticSetter
    VideoStats videoDropFrameNum(int value);

    @StatisticDefineInt(key = "avg_jump_fr", defaultValue=0)
    @StatisticSetter
    VideoStats avgJumpFrameRate(int value);
    @StatisticDefineInt(key = "venc_force_i", defaultValue=-1)
    @StatisticSetter
    VideoStats videoEncForceIFrame(int value);
    @StatisticDefineInt(key = "venc_gop", defaultValue=-1)
    @StatisticSetter
    VideoStats videoEncGop(int value);
    @StatisticDefineInt(key = "vrr", defaultValue=0)
    @StatisticSetter
    VideoStats videoRedundancyRate(int value);

    @StatisticDefineLong(key = "qos_v_kbps", defaultValue=0)
    @StatisticSetter
    VideoStats videoQosSetRate(long value);

    @StatisticDefineInt(key = "qos_v_fps", defaultValue=0)
    @StatisticSetter
    VideoStats videoQosSetFps(int value);

    @StatisticDefineInt(key = "vrdb", defaultValue=0)
    @StatisticSetter
    VideoStats videoRemoteBandwidthLimit(int value);

    @StatisticDefineInt(key = "avg_en_usage", defaultValue=0)
    @StatisticSetter
    VideoStats avgEncodeUsage(int value);

    @StatisticDefineInt(key = "vencms", defaultValue=0)
    @StatisticSetter
    VideoStats videoEncodeUsageMs(int value);

    /**
     * v_p_n and v_p_k are longs, like the rate keys real_v_kbps_n and qos_v_kbps; all other
     * numeric keys are ints.
     */
    @StatisticDefineLong(key = "v_p_n", defaultValue=0)
    @StatisticSetter
    VideoStats videoPFrameN(long value);

    @StatisticDefineLong(key = "v_p_k", defaultValue=0)
    @StatisticSetter
    VideoStats videoPFrameK(long value);

    @StatisticDefineInt(key = "stream_level", defaultValue=0)
    @StatisticSetter
    VideoStats setStreamLevel(int value);

    @StatisticDefineInt(key = "vljf", defaultValue=0)
    @StatisticSetter
    VideoStats longJumpFrameFlag(int value);

    /**
     * Stored under v_fps, though the method name speaks of packets per second.
     */
    @StatisticDefineInt(key = "v_fps", defaultValue=0)
    @StatisticSetter
    VideoStats setTxVideoPacketsPerSecond(int value);
}
