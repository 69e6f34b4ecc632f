package com.netease.nrtc.voice.codec;

import com.netease.nrtc.base.Trace;

/**
 * G711音频编码器
 */

class G711Codec extends Codec {

    private G711Codec(int sampleRate, int frameSizeMs) {
        this.codecType = 2;
        this.sampleRate = sampleRate;
        this.channels = 1;
        this.bitrate = 0;
        // frameSize is in samples, not ms; for example 8000 Hz × 60 ms / 1000 = 480 samples.
        this.frameSize = (short) (this.sampleRate * frameSizeMs / 1000);
    }

    /**
     * @return 构建音频帧包为30ms的G711编码器
     */
    public static G711Codec create30ms() {
        Trace.info("CodecG711Inst", "create codec 30ms");
        return new G711Codec(8000, 30);
    }

    /**
     * @return 构建音频帧包为60ms的G711编码器
     */
    public static G711Codec create60ms() {
        Trace.info("CodecG711Inst", "create codec 60ms");
        return new G711Codec(8000, 60);
    }

    /**
     * @return 构建音频帧包为{frameSizeMs}ms的G711编码器
     */
    public static G711Codec createWithFrame(int frameSizeMs) {
        Trace.info("CodecG711Inst", "create codec with fixed size " + frameSizeMs + "ms");

        // Multiples of 10 from 10 to 120 ms are accepted. Any other value snaps to 30 ms if it is
        // 40 ms or less, otherwise to 60 ms.
        return frameSizeMs % 10 == 0 && frameSizeMs > 0 && frameSizeMs <= 120 ? new
                G711Codec(8000, frameSizeMs) : (frameSizeMs <= 40 ? create30ms() : create60ms());
    }
}
