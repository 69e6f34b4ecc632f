/*
 * Chooses hardware or software H.264 encoding and decoding for a frame size, and maps frame sizes,
 * device tiers and network type to resolution levels on the 1–11 scale listed above. init must run
 * first: it creates the two forced-buffer flags, enables both hardware helpers and has each
 * selector parse its "key=value" policy string from ConfigStore. createEncoder and createDecoder
 * then try config overrides, then the forced-buffer flags, then sort width*height into a LOW,
 * 480P, 720P or 1080P bucket and look up that bucket's parsed policy. The helpers' enabled state
 * is shared with that path and can veto any hardware choice.
 */
package com.netease.nrtc.video.resolution;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nrtc.base.Assertions;
import com.netease.nrtc.base.Strings;
import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.utility.DeviceTier;
import com.netease.nrtc.utility.net.NetworkUtils;
import com.netease.nrtc.video.channel.ChannelTypes;
import com.netease.nrtc.video.codec.VideoHardwareDecoderHelper;
import com.netease.nrtc.video.codec.VideoHardwareEncoderHelper;
import com.netease.nrtc.video.codec.selection.CodecSelection;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

// 视频编解码选择策略
// 分辨率等级：
//      level 1: 256x144
//      level 2: 240x160
//      level 3: 320x240
//      level 4: 352x288
//      level 5: 480x360
//      level 6: 640x480
//      level 7: 854x480
//      level 8: 960x540
//      level 9: 960x720
//      level 10: 1280x720
//      level 11: 1920x1080
public class VideoCodecPolicy {

    /**
     * 硬件编解码类型
     */
    public enum HwCodecType {
        /**
         * 硬件编解码类型为buffer
         */
        HW_H264_BUF,
        /**
         * 硬件编解码类型为Texture
         */
        HW_H264_TEX,
        /**
         * 硬件编解码禁用
         */
        HW_H264_DISABLE
    }

    /**
     * Both selectors are created once at class load, so their parsed policy maps live for the
     * whole process and are refilled in place by every init.
     */
    private static EncoderSelector encoderSelector = new EncoderSelector();
    private static DecoderSelector decoderSelector = new DecoderSelector();

    // 是否强制使用Buffer编码
    private static AtomicBoolean encodeBufferForced;

    // 是否强制使用Buffer解码
    private static AtomicBoolean decodeBufferForced;

    /**
     * The forced-buffer flags are null until this runs, so their getters, setters and both create
     * methods need init first. Each call resets both flags to false and re-enables both hardware
     * helpers, undoing an earlier setEncoderHwEnabled(false) or setDecoderHwEnabled(false).
     */
    public static void init() {
        decodeBufferForced = new AtomicBoolean(false);
        encodeBufferForced = new AtomicBoolean(false);

        VideoHardwareDecoderHelper.enable();
        VideoHardwareEncoderHelper.enable();

        encoderSelector.loadConfig();
        decoderSelector.loadConfig();
    }

    /**
     * Buckets pixel area into a level from 1 to 7 by upper bounds, and checkArgument requires a
     * positive product. Worked values: 256x144=36864 gives 1, 352x288=101376 gives 2,
     * 480x360=172800 gives 3, 640x480=307200 gives 4, 960x540=518400 gives 6, 1280x720=921600
     * gives 5, 1920x1080=2073600 gives 7, and anything larger gives 5.
     */
    public static int getLevelForSize(int width, int height) {
        Assertions.checkArgument(width * height > 0);
        long resolution = width * height;
        if (resolution <= 36864L) {
            return 1;
        } else if (resolution <= 101376L) {
            return 2;
        } else if (resolution <= 172800L) {
            return 3;
        } else if (resolution <= 307200L) {
            return 4;
        } else if (resolution <= 518400L) {
            return 6;
        } else if (resolution <= 921600L) {
            return 5;
        } else {
            return resolution <= 2073600L ? 7 : 5;
        }
    }

    /**
     * Translates level 1..7 into a code on the header's 1–11 scale: 1→1, 2→4, 3→5, 4→6, 5→10, 6→8,
     * 7→11. Any other level returns levelCode unchanged, so the caller decides the fallback.
     */
    public static int getMappedLevel(int level, int levelCode) {
        int pLevelCode = 0;
        switch(level) {
            case 1:
                pLevelCode = 1;
                break;
            case 2:
                pLevelCode = 4;
                break;
            case 3:
                pLevelCode = 5;
                break;
            case 4:
                pLevelCode = 6;
                break;
            case 5:
                pLevelCode = 10;
                break;
            case 6:
                pLevelCode = 8;
                break;
            case 7:
                pLevelCode = 11;
                break;
            default:
                pLevelCode = levelCode;
        }

        return pLevelCode;
    }

    /**
     * Uses the same table as getMappedLevel, but starts from 6, so a level outside 1..7 falls
     * through to getMappedLevel's default and returns 6. For example getLevelCode(3) is 5 and
     * getLevelCode(9) is 6.
     */
    public static int getLevelCode(int level) {
        int pLevelCode = 6;
        switch(level) {
            case 1:
                pLevelCode = 1;
                break;
            case 2:
                pLevelCode = 4;
                break;
            case 3:
                pLevelCode = 5;
                break;
            case 4:
                pLevelCode = 6;
                break;
            case 5:
                pLevelCode = 10;
                break;
            case 6:
                pLevelCode = 8;
                break;
            case 7:
                pLevelCode = 11;
        }

        return getMappedLevel(level, pLevelCode);
    }

    /**
     * The result is 5 whatever the argument is.
     */
    public static int getDefaultLevel(boolean isHardwareEncoderAvailable) {
        return 5;
    }

    public static void setEncodeBufferForced(boolean forced) {
        encodeBufferForced.set(forced);
    }

    public static boolean isEncodeBufferForced() {
        return encodeBufferForced.get();
    }

    public static boolean isDecodeBufferForced() {
        return decodeBufferForced.get();
    }

    public static void setDecodeBufferForced(boolean forced) {
        decodeBufferForced.set(forced);
    }

    /**
     * Reports hardware availability from the helper, while the Tex variants below report its
     * enabled state.
     */
    public static boolean isEncoderHwAvailable() {
        return VideoHardwareEncoderHelper.isAvailable();
    }

    public static boolean isDecoderHwAvailable() {
        return VideoHardwareDecoderHelper.isAvailable();
    }

    /**
     * Returns the helper's enabled flag. init, setEncoderHwEnabled and the forced-buffer branch of
     * selectEncodeType all change that flag, and createEncoder uses it to decide whether
     * ENCODER_FORCE_BUFFER applies.
     */
    public static boolean isEncoderTexAvailable() {
        return VideoHardwareEncoderHelper.isEnabled();
    }

    public static boolean isDecoderTexAvailable() {
        return VideoHardwareDecoderHelper.isEnabled();
    }

    /**
     * selectEncodeType ends by checking this flag, so disabling here makes every later area-based
     * selection return HW_H264_DISABLE. The exception is a High channel with the forced-buffer
     * flag set, which re-enables the helper.
     */
    public static void setEncoderHwEnabled(boolean enabled) {
        if (enabled) {
            VideoHardwareEncoderHelper.enable();
        } else {
            VideoHardwareEncoderHelper.disable();
        }

    }

    /**
     * selectDecodeType ends by checking this flag, so disabling here forces software decoding. The
     * exception is decodeBufferForced, which re-enables the helper.
     */
    public static void setDecoderHwEnabled(boolean enabled) {
        if (enabled) {
            VideoHardwareDecoderHelper.enable();
        } else {
            VideoHardwareDecoderHelper.disable();
        }

    }

    /**
     * Only width*height picks the encoder bucket; maxLevel is passed along but does not change the
     * selection.
     */
    public static CodecSelection createEncoder(Context context, int maxLevel, int width, int height, ChannelTypes.ChannelType channelType, boolean isHardwareEncoderAvailable) {
        return encoderSelector.createEncoder(context, maxLevel, width, height, channelType, isHardwareEncoderAvailable);
    }

    public static CodecSelection createDecoder(int level, int width, int height) {
        return decoderSelector.createDecoder(level, width, height);
    }

    /**
     * Maps DeviceTier 1 to code 4, tier 2 to code 5 and any other tier to code 6, then passes the
     * code through clampLevel.
     */
    private static int computeEncoderLevel(Context context, boolean isHardwareEncoderAvailable) {
        int level;
        switch (DeviceTier.getTier()) {
            case 1:
                level = getLevelCode(2);
                break;
            case 2:
                level = getLevelCode(3);
                break;
            default:
                level = getLevelCode(4);
        }
        return clampLevel(context, level, isHardwareEncoderAvailable);
    }

    /**
     * Levels above 6 survive only on network types 10 and 20. On any other network they drop to 5
     * with a hardware encoder or 6 without. A level above 10 then becomes 6 with hardware or 10
     * without. For example, level 8 on type 10 stays 8, and level 11 on type 20 without hardware
     * becomes 10.
     */
    private static int clampLevel(Context context, int level, boolean isHardwareEncoderAvailable) {
        int type = NetworkUtils.getNetworkType(context.getApplicationContext());
        if (level > getLevelCode(4)) {
            switch (type) {
                case 10:
                case 20:
                    break;
                default:
                    return isHardwareEncoderAvailable ? getLevelCode(3) : getLevelCode(4);
            }
        }

        return level > getLevelCode(5) ? (isHardwareEncoderAvailable ? getLevelCode(4) : getLevelCode(5)) : level;
    }

    /**
     * Tier 1 gives code 4 (352x288 in the header list), tier 2 gives 6 (640x480), and any other
     * tier gives 11 (1920x1080).
     */
    private static int getDefaultLevelForDevice() {
        int level;
        switch (DeviceTier.getTier()) {
            case 1:
                level = getLevelCode(2);
                break;
            case 2:
                level = getLevelCode(4);
                break;
            default:
                level = getLevelCode(7);
        }
        return level;
    }

    /**
     * Shifts DeviceTier's 1, 2 and any other value onto 0, 1 and 2.
     */
    public static int getDeviceTier() {
        int tier;
        switch (DeviceTier.getTier()) {
            case 1:
                tier = 0;
                break;
            case 2:
                tier = 1;
                break;
            default:
                tier = 2;
        }
        return tier;
    }

    /**
     * With a hardware encoder the cap is always 11; otherwise it follows the device tier, giving
     * 4, 6 or 11.
     */
    public static int getMaxLevel(boolean isHardwareEncoderAvailable) {
        return isHardwareEncoderAvailable ? 11 : getDefaultLevelForDevice();
    }

    public static int getEncoderLevel(Context context, boolean isHardwareEncoderAvailable) {
        return computeEncoderLevel(context, isHardwareEncoderAvailable);
    }

    /**
     * Compares the raw value, not the mapped code, so only an argument of exactly 4 returns true.
     */
    public static boolean isLevelFour(int level) {
        switch (level) {
            case 4:
                return true;
            default:
                return false;
        }
    }

    /**
     * Orders the two levels by their mapped codes, not by their raw values, and returns the raw
     * level. maxLevel(5, 6) compares codes 10 and 8 and returns 5. On equal codes, level2 wins.
     */
    public static int maxLevel(int level1, int level2) {
        return getLevelCode(level1) <= getLevelCode(level2) ? level2 : level1;
    }

    /**
     * 当前策略下于指定宽高是否使用编码渲染
     *
     * @param width             宽
     * @param height            高
     * @param selectedMaxLevel  策略等级
     * @return                  是否使用编码渲染
     */
    public static boolean isCapTexPolicy(int width, int height, int selectedMaxLevel) {
        // Only the area bucket decides the answer; selectedMaxLevel is handed on but never read.
        return encoderSelector.isCapTexLevel(width, height, selectedMaxLevel);
    }

    /**
     * 编码策略选择器， 支持通过运行时的配置改变编码策略
     */
    private static class EncoderSelector {

        /**
         * 编码器类型
         */
        private enum EncoderPolicy {
            /**
             * The ints 16, 4 and 2 are the values written in config strings. findEncPolicy needs
             * an exact match, so a combined value such as 20 resolves to POLICY_NOP. Only the
             * texture policy sets capTex.
             */
            POLICY_CAP_TEX_ENC_HW_H264_TEX(1 << 4,  HwCodecType.HW_H264_TEX, true),
            POLICY_CAP_BUF_ENC_HW_H264_BUF(1 << 2, HwCodecType.HW_H264_BUF, false),
            POLICY_CAP_BUF_ENC_SW_H264_BUF(1 << 1, HwCodecType.HW_H264_DISABLE, false),
            POLICY_NOP(0, HwCodecType.HW_H264_DISABLE, false);

            int policy;
            HwCodecType encType;
            boolean capTex;

            EncoderPolicy(int policy, HwCodecType encType, boolean capTex) {
                this.policy = policy;
                this.encType = encType;
                this.capTex = capTex;
            }

            public int getPolicy() {
                return policy;
            }

            public HwCodecType getEncType() {
                return encType;
            }

            public boolean isCapTex() {
                return capTex;
            }
        }

        // 各分辨率档位的默认策略
        private final static String defaultConfig = String.format(Locale.CHINESE, "%s=%d,%s=%d,%s=%d,%s=%d",
                "1080P", EncoderPolicy.POLICY_CAP_TEX_ENC_HW_H264_TEX.getPolicy(),
                "720P", EncoderPolicy.POLICY_CAP_TEX_ENC_HW_H264_TEX.getPolicy(),
                "480P", EncoderPolicy.POLICY_CAP_BUF_ENC_SW_H264_BUF.getPolicy(),
                "LOW", EncoderPolicy.POLICY_CAP_BUF_ENC_SW_H264_BUF.getPolicy());

        /**
         * Starts empty and is filled by loadConfig, so a lookup before init finds no keys and
         * behaves as POLICY_NOP.
         */
        private EncoderPolicyParser policyParser = new EncoderPolicyParser();

        /**
         * 解析配置
         */
        void loadConfig() {
            // defaultConfig expands to "1080P=16,720P=16,480P=2,LOW=2" and is passed as the
            // default value. A configured string is parsed on its own terms, so a bucket it omits
            // resolves to POLICY_NOP, meaning disabled and not capTex.
            String policyConfigStr = ConfigStore.getString(ConfigKeys.ENCODER_POLICY, defaultConfig);
            policyParser.parseConfig(policyConfigStr);
        }

        /**
         * 创建编码器
         *
         * @param context                   上下文
         * @param channelType               channel 类型
         * @return 编码器
         */
        CodecSelection createEncoder(Context context, int maxLevel, int width, int height, ChannelTypes.ChannelType channelType, boolean isHardwareEncoderAvailable) {
            // Precedence is: a non-empty override string for High channels, then
            // ENCODER_FORCE_BUFFER, then the area policy. An empty override falls through to the
            // later checks.
            if (ChannelTypes.ChannelType.High == channelType && ConfigStore.contains(ConfigKeys.HIGH_PROFILE_ENCODER_OVERRIDE)) {
                String override = (String) ConfigStore.get(ConfigKeys.HIGH_PROFILE_ENCODER_OVERRIDE);
                if (Strings.isNotEmpty(override)) {
                    return new CodecSelection(CodecSelection.parse(override));
                }
            }

            // Only the presence of the key matters, not its value, and it takes effect only while
            // the encoder helper is enabled.
            if (VideoCodecPolicy.isEncoderTexAvailable() && ConfigStore.contains(ConfigKeys.ENCODER_FORCE_BUFFER)) {
                return new CodecSelection(CodecSelection.HARDWARE);
            }

            HwCodecType encType = selectEncodeType(context, width, height, channelType);
            // HW_H264_BUF and HW_H264_TEX both become HARDWARE without the type, so the
            // texture/buffer choice is not carried into the selection. A disabled result becomes
            // HARDWARE_DISABLED when hardware exists and SOFTWARE_ENCODER otherwise.
            return encType == HwCodecType.HW_H264_DISABLE ? new CodecSelection(isHardwareEncoderAvailable ? CodecSelection.HARDWARE_DISABLED : CodecSelection.SOFTWARE_ENCODER)
                    : new CodecSelection(CodecSelection.HARDWARE);
        }

        /**
         * 选中编码器类型，width 与 height 的乘积作为像素面积查找对应档位
         *
         * @param context       上下文
         * @param channelType   channel 类型
         * @return 编码器类型
         */
        private HwCodecType selectEncodeType(Context context, int width, int height, ChannelTypes.ChannelType channelType) {
            HwCodecType selectResult = HwCodecType.HW_H264_DISABLE;
            // The forced-buffer flag applies only to High channels. It enables the helper before
            // the final isEnabled check so the buffer choice survives that check.
            if (VideoCodecPolicy.encodeBufferForced.get() && channelType == ChannelTypes.ChannelType.High) {
                selectResult = HwCodecType.HW_H264_BUF;
                VideoHardwareEncoderHelper.enable();
            } else {
                // Buckets by inclusive upper bound: up to 172800 (480x360) is LOW, up to 307200
                // (640x480) is 480P, up to 921600 (1280x720) is 720P, and up to 2073600
                // (1920x1080) is 1080P. Larger frames keep HW_H264_DISABLE.
                long resolution = width * height;
                if (resolution <= 172800L) {
                    selectResult = policyParser.getEncType("LOW");
                } else if (resolution <= 307200L) {
                    selectResult = policyParser.getEncType("480P");
                } else if (resolution <= 921600L) {
                    selectResult = policyParser.getEncType("720P");
                } else if (resolution <= 2073600L) {
                    selectResult = policyParser.getEncType("1080P");
                }
            }
            // A disabled helper overrides whatever the policy chose.
            return VideoHardwareEncoderHelper.isEnabled() ? selectResult : HwCodecType.HW_H264_DISABLE;
        }

        /**
         * 是否采用编码渲染
         *
         * @param width     宽
         * @param height    高
         * @return 是否采用编码渲染
         */
        boolean isCapTexLevel(int width, int height, int level) {
            // Uses the same area thresholds as selectEncodeType but ignores the forced-buffer flag
            // and the helper state. Frames larger than 1920x1080 always report false.
            long resolution = width * height;
            if (resolution <= 172800L) {
                return policyParser.isCapTex("LOW");
            } else if (resolution <= 307200L) {
                return policyParser.isCapTex("480P");
            } else if (resolution <= 921600L) {
                return policyParser.isCapTex("720P");
            } else if (resolution <= 2073600L) {
                return policyParser.isCapTex("1080P");
            } else {
                return false;
            }
        }
    }

    /**
     * 解码策略选择器
     */
    private static class DecoderSelector {

        /**
         * 解码类型
         */
        private enum DecoderPolicy {
            /**
             * As on the encoder side, these ints are the config values. The default string built
             * below is "1080P=16,720P=4,480P=2,LOW=2": texture decoding for 1080P, buffer decoding
             * for 720P, and software below that.
             */
            POLICY_HW_H264_TEX(1 << 4,  HwCodecType.HW_H264_TEX),       // 硬件解码纹理
            POLICY_HW_H264_BUF(1 << 2, HwCodecType.HW_H264_BUF),        // 硬解解码Buffer
            POLICY_SW(1 << 1, HwCodecType.HW_H264_DISABLE),             // 软件解码
            POLICY_NOP(0, HwCodecType.HW_H264_DISABLE);

            int policy;
            HwCodecType decType;

            DecoderPolicy(int policy, HwCodecType decType) {
                this.policy = policy;
                this.decType = decType;
            }

            public int getPolicy() {
                return policy;
            }

            public HwCodecType getDecType() {
                return decType;
            }

            public boolean isHwTex() {
                return decType == HwCodecType.HW_H264_TEX;
            }

            public boolean isHwBuf() {
                return decType == HwCodecType.HW_H264_BUF;
            }
        }

        // 各分辨率档位的默认策略
        private final static String defaultConfig = String.format(Locale.CHINESE, "%s=%d,%s=%d,%s=%d,%s=%d",
                "1080P", DecoderPolicy.POLICY_HW_H264_TEX.getPolicy(),
                "720P", DecoderPolicy.POLICY_HW_H264_BUF.getPolicy(),
                "480P", DecoderPolicy.POLICY_SW.getPolicy(),
                "LOW", DecoderPolicy.POLICY_SW.getPolicy());

        private DecoderPolicyParser policyParser = new DecoderPolicyParser();

        /**
         * 解析配置
         */
        void loadConfig() {
            // A configured DECODER_POLICY string is parsed instead of defaultConfig, and any
            // bucket it omits decodes in software.
            String policyConfigStr = ConfigStore.getString(ConfigKeys.DECODER_POLICY, defaultConfig);
            policyParser.parseConfig(policyConfigStr);
        }

        /**
         * 创建解码器
         *
         * @return 解码器
         */
        CodecSelection createDecoder(int level, int width, int height) {
            // Unlike the encoder override, this override applies to every stream, and an empty
            // value falls through.
            if (ConfigStore.contains(ConfigKeys.DECODER_OVERRIDE)) {
                String override = (String) ConfigStore.get(ConfigKeys.DECODER_OVERRIDE);
                if (Strings.isNotEmpty(override)) {
                    return new CodecSelection(CodecSelection.parse(override));
                }
            }

            // Only the presence of the key matters, and it applies only while the decoder helper
            // is enabled.
            if (VideoCodecPolicy.isDecoderTexAvailable() && ConfigStore.contains(ConfigKeys.DECODER_FORCE_BUFFER)) {
                return new CodecSelection(CodecSelection.HARDWARE);
            }

            HwCodecType decType = selectDecodeType(width, height);

            // Unlike the encoder, the hardware result keeps decType, so texture and buffer
            // decoding stay distinguishable downstream.
            return decType == HwCodecType.HW_H264_DISABLE ? new CodecSelection(CodecSelection.SOFTWARE_DECODER) :
                    new CodecSelection(CodecSelection.HARDWARE, decType);
        }

        /**
         * 选中解码器类型
         *
         * @param width     宽
         * @param height    高
         * @return 解码器类型
         */
        private HwCodecType selectDecodeType(int width, int height) {
            HwCodecType selectResult = HwCodecType.HW_H264_DISABLE;
            // When decodeBufferForced is set, the area lookup is skipped for every frame size and
            // the helper is enabled, so buffer decoding passes the final check.
            if (!VideoCodecPolicy.decodeBufferForced.get()) {
                long resolution = width * height;
                if (resolution <= 172800L) {
                    selectResult = policyParser.getDecType("LOW");
                } else if (resolution <= 307200L) {
                    selectResult = policyParser.getDecType("480P");
                } else if (resolution <= 921600L) {
                    selectResult = policyParser.getDecType("720P");
                } else if (resolution <= 2073600L) {
                    selectResult = policyParser.getDecType("1080P");
                }
            } else {
                VideoHardwareDecoderHelper.enable();
                selectResult = HwCodecType.HW_H264_BUF;
            }
            return VideoHardwareDecoderHelper.isEnabled() ? selectResult : HwCodecType.HW_H264_DISABLE;
        }
    }

    // 解析形如 key=value,key=value 的策略配置
    private static abstract class PolicyParser<T> {

        /**
         * Entries persist across parseConfig calls: a later parse only adds or overwrites keys and
         * never removes one. Keys match exactly and are case-sensitive.
         */
        private Map<String, T> policyMap = new HashMap<>();

        PolicyParser() {
        }

        /**
         * Splits on commas and skips empty pieces, then splits each piece on '='. Only pieces with
         * exactly two parts are kept, so "LOW", "LOW=" (split drops the trailing empty string) and
         * "LOW=2=3" are ignored. Keys are not trimmed, so " LOW=2" stores " LOW". A repeated key
         * keeps its last value.
         */
        void parseConfig(String policyConfigStr) {
            if (!TextUtils.isEmpty(policyConfigStr)) {
                String[] details = policyConfigStr.split(",");
                for (String kv : details) {
                    if (!TextUtils.isEmpty(kv)) {
                        String[] item = kv.split("=");
                        if (item.length == 2) {
                            policyMap.put(item[0], parseValue(item[1]));
                        }
                    }
                }
            }
        }

        abstract T parseValue(String value);

        Map<String, T> getPolicyMap() {
            return policyMap;
        }

    }

    /**
     * Extends the raw PolicyParser, so map values are plain Objects and the getters below cast
     * them.
     */
    private static class EncoderPolicyParser extends PolicyParser {

        @Override
        protected Object parseValue(String value) {
            return findEncPolicy(value);
        }

        /**
         * A non-numeric value prints its stack trace, and an unmatched number falls through. Both
         * return POLICY_NOP, so the key is still stored and its bucket resolves to disabled rather
         * than being skipped.
         */
        protected EncoderSelector.EncoderPolicy findEncPolicy(String policyStr) {
            try {
                int policy = Integer.parseInt(policyStr);
                for (EncoderSelector.EncoderPolicy encPolicy : EncoderSelector.EncoderPolicy.values()) {
                    if (encPolicy.getPolicy() == policy) {
                        return encPolicy;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return EncoderSelector.EncoderPolicy.POLICY_NOP;
        }

        /**
         * A missing key resolves through POLICY_NOP to HW_H264_DISABLE.
         */
        HwCodecType getEncType(String key) {
            final EncoderSelector.EncoderPolicy policy = (EncoderSelector.EncoderPolicy) this.getPolicyMap().get(key);
            return (policy != null ? policy : EncoderSelector.EncoderPolicy.POLICY_NOP).getEncType();
        }

        /**
         * A missing key resolves through POLICY_NOP to false.
         */
        boolean isCapTex(String key) {
            final EncoderSelector.EncoderPolicy policy = (EncoderSelector.EncoderPolicy) this.getPolicyMap().get(key);
            return (policy != null ? policy : EncoderSelector.EncoderPolicy.POLICY_NOP).isCapTex();
        }
    }

    private static class DecoderPolicyParser extends PolicyParser {

        @Override
        Object parseValue(String value) {
            return findDecPolicy(value);
        }

        /**
         * A missing key resolves through POLICY_NOP to HW_H264_DISABLE, which createDecoder turns
         * into software decoding.
         */
        HwCodecType getDecType(String key) {
            final DecoderSelector.DecoderPolicy policy = (DecoderSelector.DecoderPolicy) this.getPolicyMap().get(key);
            return (policy != null ? policy : DecoderSelector.DecoderPolicy.POLICY_NOP).getDecType();
        }

        /**
         * A bad or unmatched number yields POLICY_NOP just as on the encoder side, and "0" matches
         * POLICY_NOP directly.
         */
        DecoderSelector.DecoderPolicy findDecPolicy(String policyStr) {
            try {
                int policy = Integer.parseInt(policyStr);
                for (DecoderSelector.DecoderPolicy decPolicy : DecoderSelector.DecoderPolicy.values()) {
                    if (decPolicy.getPolicy() == policy) {
                        return decPolicy;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return DecoderSelector.DecoderPolicy.POLICY_NOP;
        }
    }

}
