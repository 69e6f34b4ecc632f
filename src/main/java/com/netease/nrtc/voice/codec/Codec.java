/*
 * Builds audio encoder settings objects: each subclass fills these public fields in its
 * constructor, and the two static factories pick the subclass from a numeric codec type of 2, 3, 4
 * or 5, returning null for any other type. Only the Opus branch uses the 48 kHz and stereo flags;
 * the other codecs ignore them. Callers such as VoiceConfig.createCodec may overwrite the public
 * fields after construction.
 */
package com.netease.nrtc.voice.codec;

/**
 * 音频编码器（对PCM声音进行编码，用于网络传输）
 */

public abstract class Codec {

    /**
     * type 编码器类型
     */
    public short codecType = 4;
    /** sampleRate 编码时的目标采样率，取值见{@link com.netease.nrtc.voice.settings.VoiceConfig#SAMPLE_RATES} */
    public int sampleRate = 16000;
    /** channels 声道数 */
    public short channels = 1;
    /** bitrate 目标码率 */
    public int bitrate = 32000;
    /** frameSize 帧采样点 */
    public short frameSize = 480;
    /** useVbr 是否使用VBR */
    public boolean useVbr = true;
    /** codecChannels 编码声道数 */
    public int codecChannels = 1;
    /** complexity 用于控制编码音频复杂度 */
    public int complexity = 5;
    /** useFec 是否使用FEC */
    public boolean useFec = true;
    /** useDtx 是否使用DTX */
    public boolean useDtx = false;
    /** inputSampleRate 输入音频采样率*/
    public int inputSampleRate = 48000;

    /**
     * @return 帧长60ms的iLBC编码器
     */
    public static Codec createDefault() {
        // Gives an 8000 Hz mono iLBC setup with 480-sample frames (8000 × 60 / 1000).
        return IlbcCodec.create60ms();
    }

    /**
     * @return 根据编码器/采样率/声道数获取编码器实例
     */
    public static Codec createByType(int codecType, boolean is48K, boolean is2Channel) {

        Codec inst;

        // Each type gets its codec's own default frame length: 60 ms for types 2, 3 and 5, while
        // Opus uses 20 ms at 48 kHz and 60 ms otherwise.
        switch (codecType) {
            case 2:
                inst = G711Codec.create60ms();
                break;
            case 3:
                inst = G722Codec.create60ms();
                break;
            case 4:
                inst = OpusCodec.createDefault(is48K, is2Channel);
                break;
            case 5:
                inst = IlbcCodec.create60ms();
                break;
            default:
                // Unknown types give null, so callers must check; VoiceConfig.createCodec falls
                // back to createDefault in that case.
                inst = null;
        }

        return inst;
    }

    /**
     * 根据编码器/帧采样点/采样率/声道数获取编码器实例
     */
    public static Codec createByTypeAndFrame(int codecType, int frameSizeMs, boolean is48K,
                                             boolean is2Channel) {

        Codec inst;

        switch (codecType) {
            case 2:
                inst = G711Codec.createWithFrame(frameSizeMs);
                break;
            case 3:
                inst = G722Codec.createWithFrame(frameSizeMs);
                break;
            case 4:
                // Opus takes only 20, 40 or 60 ms; any other requested length is rounded by
                // OpusCodec.createByFrame.
                inst = OpusCodec.createByFrame(frameSizeMs, is48K, is2Channel);
                break;
            case 5:
                inst = IlbcCodec.createWithFrame(frameSizeMs);
                break;
            default:
                inst = null;
        }

        return inst;
    }
}
