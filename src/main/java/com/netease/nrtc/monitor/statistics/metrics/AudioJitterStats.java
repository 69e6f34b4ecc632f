/*
 * Declares a chainable setter interface for per-user receive-side audio metrics. Each method
 * carries a short key, a value type given by the Int or Long annotation, and a default. Each one
 * returns the interface itself, so several values can be set in one expression. The interface
 * holds no state, so where and how values are kept is up to its implementation. Every key here
 * defaults to 0.
 */
package com.netease.nrtc.monitor.statistics.metrics;

import com.netease.nrtc.base.annotation.StatisticSetter;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInt;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineLong;

/**
 * Receive-side audio statistics of one remote user; each setter records its value
 * under the annotated key and returns the same builder for chaining.
 */
public interface AudioJitterStats {
    /**
     * Like every key in this interface, this one has defaultValue 0, so a measured zero cannot be
     * told apart from the default by value alone.
     */
    @StatisticDefineInt(key = "aad", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats audio_arq_delay(int audio_arq_delay);

    @StatisticDefineInt(key = "arfc", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats audio_retransmit_failed_count(int audio_retransmit_failed_count);

    @StatisticDefineInt(key = "c", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats voiceCount(int voiceCount);

    @StatisticDefineInt(key = "g", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats voiceGap(int voiceGap);

    /**
     * The key "u" is also declared as a long with default 0 in VideoJitterStats and
     * RecorderOrderStats, so all three record the uid the same way.
     */
    @StatisticDefineLong(key = "u", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats setUid(long uid);

    /**
     * "bn" and "bc" are also used in VideoJitterStats with the same meaning for video; they must not
     * collide within this interface.
     */
    @StatisticDefineLong(key = "bn", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats audioBitrate(long audioBitrate);

    /**
     * This key is an int while its partner "bn" is a long, and VideoJitterStats keeps the same
     * split, so a type change here should be mirrored there.
     */
    @StatisticDefineInt(key = "bc", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats audioDecoderBitrate(int audioDecoderBitrate);

    @StatisticDefineInt(key = "alr", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats audioLostRate(int audioLostRate);

    @StatisticDefineInt(key = "jbD", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats audiojbDelay(int audiojbDelay);

    @StatisticDefineInt(key = "jbFS", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats jbFrameListSize(int jbFrameListSize);

    @StatisticDefineInt(key = "jbFES", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats jbFrameListEffSize(int jbFrameListEffSize);

    @StatisticDefineInt(key = "jbPu", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats jbPutInPktNum(int jbPutInPktNum);

    @StatisticDefineInt(key = "astuck", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats audioStuck(int audioStuck);
    
    /**
     * The four "async" keys share a prefix, an int type and a default of 0.
     */
    @StatisticDefineInt(key = "asyncan", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats asyncAudioAccelerateNum(int asyncAudioAccelerateNum);
    @StatisticDefineInt(key = "asyncdn", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats asyncAudioDecelerateNum(int asyncAudioDecelerateNum);
    @StatisticDefineInt(key = "asyncjpd", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats asyncAudioJitterbufferExtraDelay(int asyncAudioJitterbufferExtraDelay);
    /**
     * This is the audio-side counterpart of vsyncMaxVideoAudioTimestampDiff in VideoJitterStats.
     * The keys differ, "asyncmtd" here and "vsyncmtd" there, so both values can coexist.
     */
    @StatisticDefineInt(key = "asyncmtd", defaultValue = 0)
    @StatisticSetter
    public AudioJitterStats asyncMaxAudioVideoTimestampDiff(int asyncMaxAudioVideoTimestampDiff);
}
