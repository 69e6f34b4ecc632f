/*
 * Describes G.722 encoding at a fixed 16000 Hz mono with the bitrate left at 0, with factories for
 * 30 ms, 60 ms or a requested frame length.
 */
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.base.Trace;

/**
 * G722音频编码器
 */

class G722Codec extends Codec {

    private G722Codec(int sampleRate, int frameSizeMs) {
        this.codecType = 3;
        this.sampleRate = sampleRate;
        this.channels = 1;
        this.bitrate = 0;
        // Frame size in samples, e.g. 16000 × 60 / 1000 = 960; the largest accepted length, 120
        // ms, gives 1920, which still fits in a short.
        this.frameSize = (short) (this.sampleRate * frameSizeMs / 1000);
    }

    /**
     * @return 构建音频帧包为30ms的G722编码器
     */
    public static G722Codec create30ms() {
        Trace.info("CodecG722Inst", "create codec 30ms");
        return new G722Codec(16000, 30);
    }

    /**
     * @return 构建音频帧包为60ms的G722编码器
     */
    public static G722Codec create60ms() {
        Trace.info("CodecG722Inst", "create codec 60ms");
        return new G722Codec(16000, 60);
    }

    /**
     * @return 构建音频帧包为{frameSizeMs}ms的G722编码器
     */
    public static G722Codec createWithFrame(int frameSizeMs) {
        Trace.info("CodecG722Inst", "create codec with fixed size " + frameSizeMs + "ms");

        G722Codec inst;
        if (frameSizeMs % 10 == 0 && frameSizeMs > 0 && frameSizeMs <= 120) {
            inst = new G722Codec(16000, frameSizeMs);
        } else {
            // Lengths that are not positive multiples of 10 up to 120 snap here: 25 or 0 give 30
            // ms, while 45 or 130 give 60 ms.
            if (frameSizeMs <= 40) {
                inst = create30ms();
            } else {
                inst = create60ms();
            }
        }
        return inst;
    }
}
