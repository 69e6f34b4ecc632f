/*
 * Describes iLBC encoding at 8000 Hz mono with bitrate 0, offered only with 30 ms (240-sample) or
 * 60 ms (480-sample) frames.
 */
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.base.Trace;

/**
 * ILBC音频编码器
 */

class IlbcCodec extends Codec {

    private IlbcCodec(int sampleRate, int frameSizeMs) {
        this.codecType = 5;
        this.sampleRate = sampleRate;
        this.channels = 1;
        this.bitrate = 0;
        this.frameSize = (short) (this.sampleRate * frameSizeMs / 1000);
    }

    /**
     * @return frameSize为30ms的iLBC编码器
     */
    public static IlbcCodec create30ms() {
        Trace.info("CodecILBCInst", "create codec 30ms");
        return new IlbcCodec(8000, 30);
    }

    /**
     * @return frameSize为60ms的iLBC编码器
     */
    public static IlbcCodec create60ms() {
        Trace.info("CodecILBCInst", "create codec 60ms");
        return new IlbcCodec(8000, 60);
    }

    /**
     * @return 获取frameSizeMs为 60ms/30ms中相对较为接近的iLBC编码器
     */
    public static IlbcCodec createWithFrame(int frameSizeMs) {
        // Every requested length maps to one of the two: 40 ms or less, including 0 and negatives,
        // gives 30 ms, so 20 becomes 30; 41 or 120 give 60 ms.
        return frameSizeMs <= 40 ? create30ms() : create60ms();
    }
}
