/*
 * Declares a chainable setter interface for per-user packet disorder metrics: two int counters,
 * the uid as a long under "u", and one int array. Each method carries its key and a default, and
 * returns the interface.
 */
package com.netease.nrtc.monitor.statistics.metrics;

import com.netease.nrtc.base.annotation.StatisticSetter;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInt;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInts;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineLong;

/**
 * Packet disorder statistics of one user; each setter records its value under the annotated key.
 */
public interface RecorderOrderStats {

    @StatisticDefineInt(key = "disoc", defaultValue = 0)
    @StatisticSetter
    public RecorderOrderStats setDisOrderCount(int disorderCount);

    @StatisticDefineInt(key = "disos", defaultValue = 0)
    @StatisticSetter
    public RecorderOrderStats setDisOrderScale(int disorderScale);

    @StatisticDefineLong(key = "u", defaultValue = 0)
    @StatisticSetter
    public RecorderOrderStats setUid(long uid);

    /**
     * This is the only array-valued key across these interfaces, declared with
     * StatisticDefineInts. Its default is 1 rather than the 0 used by the other keys in this
     * interface.
     */
    @StatisticDefineInts(key = "rd", defaultValue = 1)
    @StatisticSetter
    public RecorderOrderStats recorderDistribution(int[] distribution);
}
