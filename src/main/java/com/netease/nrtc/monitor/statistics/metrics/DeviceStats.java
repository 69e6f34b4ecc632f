/*
 * Declares device-level statistics as chainable annotated setters: system and app CPU ratios as
 * floats, and interval, volume and version values as integers, all defaulting to zero.
 */
package com.netease.nrtc.monitor.statistics.metrics;

import com.netease.nrtc.monitor.statistics.anno.StatisticDefineFloat;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInt;
import com.netease.nrtc.base.annotation.StatisticSetter;

public interface DeviceStats {
    @StatisticDefineFloat(key = "CPU_system", defaultValue = 0.0F)
    @StatisticSetter
    DeviceStats setSystemCPURatio(float value);

    @StatisticDefineFloat(key = "CPU_app", defaultValue = 0.0F)
    @StatisticSetter
    DeviceStats setAppCPURatio(float value);

    @StatisticDefineInt(key = "sample_interval", defaultValue = 0)
    @StatisticSetter
    DeviceStats setSampleInterval(int value);

    @StatisticDefineInt(key = "a_c_interval", defaultValue = 0)
    @StatisticSetter
    DeviceStats setAudioCollectInterval(int value);

    @StatisticDefineInt(key = "a_p_interval", defaultValue = 0)
    @StatisticSetter
    DeviceStats setAudioPlaybackInterval(int value);

    @StatisticDefineInt(key = "a_p_volume", defaultValue = 0)
    @StatisticSetter
    DeviceStats setAudioPlaybackVolume(int value);

    /**
     * Lacks the set prefix but is tagged as a setter like the rest and is stored under ov.
     */
    @StatisticDefineInt(key = "ov", defaultValue=0)
    @StatisticSetter
    DeviceStats otherNetLibVersion(int value);

}
