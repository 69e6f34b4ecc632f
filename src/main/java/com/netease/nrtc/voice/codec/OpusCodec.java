/*
 * Describes Opus encoding at 48000 or 16000 Hz with one or two coded channels and a frame length
 * of 20, 40 or 60 ms. Each private creator only logs and calls the constructor, which derives the
 * bitrate and frame size from the chosen rate.
 */
package com.netease.nrtc.voice.codec;

import com.netease.nrtc.base.Trace;

/**
 * Opus音频编码器
 */

class OpusCodec extends Codec {

    private OpusCodec(int sampleRate, int codecChannels, int frameSizeMs) {
        this.codecType = 4;
        this.sampleRate = sampleRate;
        this.channels = 1;
        // 48 kHz gets 64000 bps and 16 kHz gets 20000; channels stays 1 while codecChannels
        // carries the stereo choice, and inputSampleRate is set equal to the rate.
        this.bitrate = sampleRate > 16000 ? 64000 : 20000;
        this.frameSize = (short) (this.sampleRate * frameSizeMs / 1000);
        this.complexity = 5;
        this.codecChannels = codecChannels;
        this.useDtx = false;
        this.useFec = true;
        this.inputSampleRate = sampleRate;
        this.useVbr = true;
    }

    private static OpusCodec create20ms(boolean is48k, boolean is2Chan) {
        Trace.info("CodecOpusInst", "create codec 20ms, music:" + is2Chan);
        return new OpusCodec(is48k ? 48000 : 16000, is2Chan ? 2 : 1, 20);
    }

    private static OpusCodec create40ms(boolean is48k, boolean is2Chan) {
        Trace.info("CodecOpusInst", "create codec 40ms, music:" + is2Chan);
        return new OpusCodec(is48k ? 48000 : 16000, is2Chan ? 2 : 1, 40);
    }

    private static OpusCodec create60ms(boolean is48k, boolean is2Chan) {
        Trace.info("CodecOpusInst", "create codec 60ms, music:" + is2Chan);
        return new OpusCodec(is48k ? 48000 : 16000, is2Chan ? 2 : 1, 60);
    }

    static OpusCodec createDefault(boolean is48k, boolean is2Chan) {
        // At 48 kHz the default is 20 ms (960 samples); at 16 kHz it is 60 ms, which is also 960
        // samples.
        return is48k ? create20ms(true, is2Chan) : create60ms(false, is2Chan);
    }

    static OpusCodec createByFrame(int frameSizeMs, boolean is48k, boolean is2Chan) {
        // Other lengths round to 40 ms when below 40 (10 or 30 give 40, not 20) and to 60 ms
        // otherwise (50 or 100 give 60).
        return frameSizeMs == 20 ? create20ms(is48k, is2Chan) : (frameSizeMs == 40 ? create40ms
                (is48k, is2Chan) : (frameSizeMs == 60 ? create60ms(is48k, is2Chan) : (frameSizeMs
                        < 40 ? create40ms(is48k, is2Chan) : create60ms(is48k, is2Chan))));
    }
}
