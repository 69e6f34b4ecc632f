/*
 * Declares the call-level statistics as chainable setters, each tagged with the key it is stored
 * under and the value it keeps when never set. The interface holds no logic; the annotations alone
 * link each method to its key, type and default.
 */
package com.netease.nrtc.monitor.statistics.metrics;

import com.netease.nrtc.monitor.statistics.anno.StatisticDefineBoolean;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineFloat;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInt;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineLong;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineString;
import com.netease.nrtc.base.annotation.StatisticSetter;

public interface CallStats {
    @StatisticDefineLong(key = "uid", defaultValue = 0L)
    @StatisticSetter
    CallStats setUid(long value);

    /**
     * Key names need not match method names: setChannelId writes cid, setPeerToPeer writes p2p and
     * setLocalSimulcastModel writes smm.
     */
    @StatisticDefineLong(key = "cid", defaultValue = 0L)
    @StatisticSetter
    CallStats setChannelId(long value);

    @StatisticDefineBoolean(key = "live", defaultValue = false)
    @StatisticSetter
    CallStats setLive(boolean value);

    @StatisticDefineBoolean(key = "meeting", defaultValue = false)
    @StatisticSetter
    CallStats setMeeting(boolean value);

    @StatisticDefineBoolean(key = "p2p", defaultValue = false)
    @StatisticSetter
    CallStats setPeerToPeer(boolean value);

    @StatisticDefineString(key = "push_url", defaultValue = "")
    @StatisticSetter
    CallStats setPushUrl(String value);

    @StatisticDefineString(key = "proxy_ip", defaultValue = "")
    @StatisticSetter
    CallStats setProxyIp(String value);

    /**
     * The other string keys default to an empty string, but turn_ip defaults to 0.0.0.0.
     */
    @StatisticDefineString(key = "turn_ip", defaultValue = "0.0.0.0")
    @StatisticSetter
    CallStats setTurnIp(String value);

    @StatisticDefineInt(key = "audio_JB_strategy", defaultValue = 0)
    @StatisticSetter
    CallStats setAudioJBStrategy(int value);

    /**
     * The agc type, ns level, ns type and aec compress keys default to -1 rather than 0, so an
     * unset value reads as -1.
     */
    @StatisticDefineInt(key = "apm_agc_type", defaultValue = -1)
    @StatisticSetter
    CallStats setApmAgcType(int value);

    @StatisticDefineInt(key = "apm_ns_level", defaultValue = -1)
    @StatisticSetter
    CallStats setApmNsLevel(int value);

    @StatisticDefineInt(key = "apm_ns_type", defaultValue = -1)
    @StatisticSetter
    CallStats setApmNsType(int value);

    @StatisticDefineInt(key = "apm_aec_compress_level", defaultValue = -1)
    @StatisticSetter
    CallStats setApmAecCompressLevel(int value);


    /**
     * The four grayscale types each have their own nonzero default: 1, 2, 1 and 3.
     */
    @StatisticDefineInt(key = "qos_grayscale_type1", defaultValue = 1)
    @StatisticSetter
    CallStats setQosGrayScaleType1(int value);

    @StatisticDefineInt(key = "qos_grayscale_type2", defaultValue = 2)
    @StatisticSetter
    CallStats setQosGrayScaleType2(int value);

    @StatisticDefineInt(key = "qos_grayscale_type3", defaultValue = 1)
    @StatisticSetter
    CallStats setQosGrayScaleType3(int value);

    @StatisticDefineInt(key = "qos_grayscale_type4", defaultValue = 3)
    @StatisticSetter
    CallStats setQosGrayScaleType4(int value);

    @StatisticDefineInt(key = "apm_aec_delay", defaultValue = 0)
    @StatisticSetter
    CallStats setApmAecDelay(int value);

    /**
     * apm_aec_nonlinear is the only float key in this interface.
     */
    @StatisticDefineFloat(key = "apm_aec_nonlinear", defaultValue = 0.0F)
    @StatisticSetter
    CallStats setApmAecNonlinear(float value);

    @StatisticDefineInt(key = "apm_aec_type", defaultValue = 0)
    @StatisticSetter
    CallStats setApmAecType(int value);

    /**
     * connect_state defaults to 200, not 0.
     */
    @StatisticDefineInt(key = "connect_state", defaultValue = 200)
    @StatisticSetter
    CallStats setConnectState(int value);

    @StatisticDefineInt(key = "smm", defaultValue = 0)
    @StatisticSetter
    CallStats setLocalSimulcastModel(int value);
}
