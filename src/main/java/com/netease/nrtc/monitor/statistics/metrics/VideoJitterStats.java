/*
 * Declares a chainable setter interface for per-user receive-side video metrics. Each method is
 * tagged with a key, a type given by the Int, Long or String annotation, and a default, and
 * returns the interface so values can be set in one expression. The keys "u", "bn" and "bc" repeat
 * those of AudioJitterStats with the same types. Six keys default to -1, and the rest default to 0
 * or an empty string.
 */
package com.netease.nrtc.monitor.statistics.metrics;

import com.netease.nrtc.base.annotation.StatisticSetter;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineInt;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineLong;
import com.netease.nrtc.monitor.statistics.anno.StatisticDefineString;

/**
 * Receive-side video statistics of one remote user; each setter records its value
 * under the annotated key and returns the same builder for chaining.
 */
public interface VideoJitterStats {

    @StatisticDefineLong(key = "u", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats setUid(long uid);

    @StatisticDefineLong(key = "bn", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoBitrate(long videoBitrate);

    @StatisticDefineInt(key = "bc", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoDecoderBitrate(int videoDecoderBitrate);

    /**
     * This is the only String key in this interface, defaulting to an empty string, so the
     * resolution is passed as a single text value rather than as separate numbers.
     */
    @StatisticDefineString(key = "r", defaultValue = "")
    @StatisticSetter
    public VideoJitterStats videoResolution(String resolution);

    @StatisticDefineInt(key = "f", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoFps(int videoFps);

    @StatisticDefineInt(key = "i", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoFrameInterval(int videoFrameInterval);

    /**
     * This key, together with "vst", "vdecms", "vhwfb", "vjbd" and "vframed", defaults to -1, so
     * an explicit 0 stays distinguishable from the default.
     */
    @StatisticDefineInt(key = "vcodeci", defaultValue = -1)
    @StatisticSetter
    public VideoJitterStats videoCodecIndex(int videoCodeicIndex);

    @StatisticDefineInt(key = "vlr", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoLostRate(int videoLostRate);

    @StatisticDefineInt(key = "vrr", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoRedundancyRate(int videoRedundancyRate);

    @StatisticDefineInt(key = "vst", defaultValue = -1)
    @StatisticSetter
    public VideoJitterStats videoDecodeStuckTime(int videoDecodeStuckTime);

    @StatisticDefineInt(key = "vdecms", defaultValue = -1)
    @StatisticSetter
    public VideoJitterStats videoDecodeUsageMs(int videoDecodeUsageMs);

    @StatisticDefineInt(key = "vhwfb", defaultValue = -1)
    @StatisticSetter
    public VideoJitterStats videoHwFallback(int videoHwFallback);

    @StatisticDefineInt(key = "vjbd", defaultValue = -1)
    @StatisticSetter
    public VideoJitterStats videoJitterBufferWaitTime(int videoJitterBufferWaitTime);

    @StatisticDefineInt(key = "vframed", defaultValue = -1)
    @StatisticSetter
    public VideoJitterStats videoBuildFreamTime(int videoBuildFreamTime);

    @StatisticDefineInt(key = "vstuck", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats video_stuck(int video_stuck);
    /**
     * The ratio keys "vfrr", "vrdolr" and "vrdohr" accept only ints with a default of 0, so a
     * fractional ratio has to arrive already converted to a whole number.
     */
    @StatisticDefineInt(key ="vfrr" , defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoFrameRecoverRatio(int videoFrameRecoverRatio);
    @StatisticDefineInt(key ="vrdolr" , defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoRenderDiftimeOverLowlevelRatio(int diftimeOverLowlevelRatio);
    
    @StatisticDefineInt(key ="vrdohr" , defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoRenderDiftimeOverHighlevelRatio(int diftimeOverHighlevelRatio);
    
    /**
     * Paired with "vrfc" below, this mirrors "aad" and "arfc" in AudioJitterStats. The video keys
     * start with "v" so they never clash with the audio ones.
     */
    @StatisticDefineInt(key = "vad", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats video_arq_delay(int video_arq_delay);

    @StatisticDefineInt(key = "vrfc", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats video_retransmit_failed_count(int video_retransmit_failed_count);
    
    /**
     * The maximum and minimum are separate int keys, "vJBbdmax" and "vJBbdmin", and both are
     * written in mixed case.
     */
    @StatisticDefineInt(key ="vJBbdmax" , defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoJBBufferDelayMax(int delayMax);

    @StatisticDefineInt(key ="vJBbdmin" , defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats videoJBBufferDelayMin(int delayMin);
    
    /**
     * Six counters cover accelerate and decelerate at slow, medium and fast levels. Each key is
     * "vsync", then a or d, then s, m or f, then "n"; for example, decelerate at medium gives
     * "vsyncdmn".
     */
    @StatisticDefineInt(key ="vsyncasn" , defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats vsyncVideoAccelerateSlowNum(int v);

    @StatisticDefineInt(key =  "vsyncamn", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats vsyncVideoAccelerateMediumNum(int v);

    @StatisticDefineInt(key = "vsyncafn", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats vsyncVideoAccelerateFastNum(int v);

    @StatisticDefineInt(key = "vsyncdsn", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats vsyncVideoDecelerateSlowNum(int v);

    @StatisticDefineInt(key = "vsyncdmn", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats vsyncVideoDecelerateMediumNum(int v);

    @StatisticDefineInt(key = "vsyncdfn", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats vsyncVideoDecelerateFastNum(int v);
    
    /**
     * This is the video-side counterpart of asyncMaxAudioVideoTimestampDiff in AudioJitterStats,
     * kept apart by the key "vsyncmtd" versus "asyncmtd".
     */
    @StatisticDefineInt(key = "vsyncmtd", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats vsyncMaxVideoAudioTimestampDiff(int v);

    /**
     * Like the other vsync setters, this one takes a bare int named v, so only the key and the
     * method name identify the value.
     */
    @StatisticDefineInt(key = "vsyncdon", defaultValue = 0)
    @StatisticSetter
    public VideoJitterStats vsyncDecodeOnlyFrame(int v);
}
