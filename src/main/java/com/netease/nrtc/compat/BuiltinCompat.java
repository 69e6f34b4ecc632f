/*
 * Builds a fixed table of device-specific audio and compatibility defaults from android.os.Build
 * fields and stores it as this config's defaults. The constructor calls populate, which runs one
 * helper per key; most helpers write a default and then override it for listed manufacturers or
 * models. Compat level and compat mode go into a nested map under ConfigKeys.JSON.key instead of
 * the top level. Each entry is checked with ConfigKeys.verify, and rejected entries are dropped
 * with a warning. The rest go to ConfigBase.putItems as non-extra defaults, so getValue sees them
 * only after reload.
 */
package com.netease.nrtc.compat;

import android.os.Build;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.compat.value.ArrayValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every value depends only on Build fields, so all instances created on one device produce the
 * same defaults.
 */
public class BuiltinCompat extends ConfigBase {

    /**
     * Joins manufacturer, board and model with '#' once, at class load; for example manufacturer
     * "A", board "B" and model "C" give "A#B#C", which lets one switch match an exact triple.
     */
    private static final String deviceFingerprint = Build.MANUFACTURER + "#" + Build.BOARD + "#" + Build.MODEL;

    public BuiltinCompat(ConfigOptions info) {
        super(info);
        populate();
    }

    /**
     * Safe to call again: putItems overwrites the same keys in defaults, and the active items
     * change only when reload runs.
     */
    public void populate() {
        Map<String, Object> collected = new HashMap<>(16);
        populateOpenSlCapture(collected);
        populateNs(collected);
        populateAecOldAecm(collected);
        populateDeviceQuirk(collected);
        populateAudioBufferSize(collected);
        populateRareDeviceQuirk(collected);
        populateDisabledOption(collected);
        populateAudioMimeTypes(collected);
        populateIphoneAudioUnit(collected);

        // The nested map is stored under the JSON key even when no device rule matched and it is
        // empty; verify then decides whether it stays.
        HashMap<String, Object> builtin = new HashMap<>();
        populateCompatLevel(builtin);
        populateCompatMode(builtin);
        collected.put(ConfigKeys.JSON.key, builtin);

        // An explicit iterator is used so entries can be removed while looping; removing through
        // the map inside a for-each would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, Object>> iterator = collected.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // A null result from verify means the value is rejected for that key, so the key is
            // left out rather than stored unchecked.
            if (ConfigKeys.verify(entry.getKey(), entry.getValue()) == null) {
                Trace.warn("BuiltinCompatItem", "verify fails, discard by key -> " + entry.getKey());
                iterator.remove();
            }
        }

        // false targets the defaults map, so these values are applied by reload whether or not
        // extras are enabled.
        putItems(collected, false);
    }

    /**
     * The manufacturer switch sets the base value (false for one manufacturer, true otherwise);
     * the model switch runs second and can only force true. A listed model from the false-case
     * manufacturer therefore ends with true.
     */
    private static void populateOpenSlCapture(Map<String, Object> map) {
        switch (Build.MANUFACTURER) {
            case "samsung":
                map.put(ConfigKeys.OpenSL_ES_For_Capture.key, false);
                break;
            default:
                map.put(ConfigKeys.OpenSL_ES_For_Capture.key, true);
                break;
        }
        switch (Build.MODEL) {
            case "MotoG3":
            case "ONE A2005":
            case "D6503":
            case "Lenovo S860e":
                map.put(ConfigKeys.OpenSL_ES_For_Capture.key, true);
                break;
            default:
                break;
        }
    }

    /**
     * Same two-step pattern as the capture setting: the manufacturer decides the base, and the
     * listed models force noise suppression back on.
     */
    private static void populateNs(Map<String, Object> map) {
        switch (Build.MANUFACTURER) {
            case "samsung":
                map.put(ConfigKeys.NS.key, false);
                break;
            default:
                map.put(ConfigKeys.NS.key, true);
                break;
        }
        switch (Build.MODEL) {
            case "Nexus 9":
            case "ONE A2005":
            case "Lenovo S860e":
            case "Nexus 10":
                map.put(ConfigKeys.NS.key, true);
                break;
            default:
                break;
        }
    }

    /**
     * Unconditional false for every device.
     */
    private static void populateAecOldAecm(Map<String, Object> map) {
        map.put(ConfigKeys.AEC_Old_Aecm.key, false);
    }

    /**
     * Writes the key for only two devices, so on most devices the nested map has no compat mode
     * entry. The first test compares the model case-sensitively; the second ignores case on both
     * manufacturer and model.
     */
    private static void populateCompatMode(Map<String, Object> map) {
        if (Build.MODEL.equals("ROB6_QW")) {
            map.put(ConfigKeys.COMPAT_MODE.key, 0);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("HTC") && Build.MODEL.equalsIgnoreCase("HTC_D820u")) {
            map.put(ConfigKeys.COMPAT_MODE.key, 0);
        }
    }

    /**
     * A switch on a String compares with equals, so models must match exactly, including case; all
     * other models keep false.
     */
    private static void populateDeviceQuirk(Map<String, Object> map) {
        map.put(ConfigKeys.DEVICE_QUIRK.key, false);
        switch (Build.MODEL) {
            case "SAMSUNG-SGH-I337":
            case "Nexus 4":
            case "Nexus 7":
            case "MI 2S":
            case "OPPO R9s":
                map.put(ConfigKeys.DEVICE_QUIRK.key, true);
                break;
            default:
                break;
        }
    }

    /**
     * The default is 4 buffers. It rises to 32 only when the manufacturer matches, ignoring case,
     * and Build.HARDWARE begins with "hi" or "kirin" (a case-sensitive prefix test).
     */
    private static void populateAudioBufferSize(Map<String, Object> map) {
        map.put(ConfigKeys.AUDIO_RECORD_BUFFER_NUM.key, 4);

        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            if (Build.HARDWARE.startsWith("hi")
                    || Build.HARDWARE.startsWith("kirin")) {
                map.put(ConfigKeys.AUDIO_RECORD_BUFFER_NUM.key, 32);
            }
        }
    }

    /**
     * Starts at false, and the first matching else-if branch sets true, so the branch order does
     * not change the result. Most branches pair DEVICE with MODEL and ignore case; two test only a
     * device or a model, and one tests only the manufacturer.
     */
    private static void populateIphoneAudioUnit(Map<String, Object> map) {
        map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, false);
        if (Build.DEVICE.equalsIgnoreCase("ocean") && Build.MODEL.equalsIgnoreCase("oe106")) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        } else if (Build.DEVICE.equalsIgnoreCase("trident") && Build.MODEL.equalsIgnoreCase("de106")) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        } else if (Build.DEVICE.equalsIgnoreCase("shark") && Build.MODEL.equalsIgnoreCase("skr-a0")) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        } else if (Build.DEVICE.equalsIgnoreCase("on7xelte") && Build.MODEL.equalsIgnoreCase("SM-G610F")) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        } else if (Build.DEVICE.equalsIgnoreCase("m2c") && Build.MODEL.equalsIgnoreCase("M578CA")) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        } else if (Build.DEVICE.equalsIgnoreCase("hnnem-h")) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        } else if (Build.MODEL.equalsIgnoreCase("vivo X20A")) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("oneplus")) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.MODEL != null
                && (Build.MODEL.contains("SM-G930") || Build.MODEL.contains("SM-G935")
                || Build.MODEL.contains("SM-G950") || Build.MODEL.contains("SM-G955") || Build.MODEL.equals("SM-G892A")
                || Build.MODEL.equals("SM-G892U") || Build.MODEL.equals("SC-02H") || Build.MODEL.equals("SC-02J")
                || Build.MODEL.equals("SC-03J") || Build.MODEL.equals("SCV33") || Build.MODEL.equals("SCV35")
                || Build.MODEL.equals("SCV36"))) {
            map.put(ConfigKeys.Enable_iPhone_Audio_Unit.key, true);
        }
    }

    /**
     * Same as the device quirk: false unless the model string is exactly one of the two cases.
     */
    private static void populateRareDeviceQuirk(Map<String, Object> map) {
        map.put(ConfigKeys.RARE_DEVICE_QUIRK.key, false);
        switch (Build.MODEL) {
            case "HTC 802t":
            case "OPPO R9s":
                map.put(ConfigKeys.RARE_DEVICE_QUIRK.key, true);
                break;
            default:
                break;
        }
    }

    /**
     * Unconditional false for every device.
     */
    private static void populateDisabledOption(Map<String, Object> map) {
        map.put(ConfigKeys.DISABLED_OPTION.key, false);
    }

    /**
     * No default is written, so most devices have no mime type entry. Each value is an ArrayValue
     * that wraps a one-element String array.
     */
    private static void populateAudioMimeTypes(Map<String, Object> map) {
        switch (Build.MODEL) {
            case "vivo X5V":
                map.put(ConfigKeys.AUDIO_MIME_TYPES.key,
                        ArrayValue.create(new String[]{"audio/x-ms-wma"}, null, String.class));
                break;
            default:
                break;
        }
        // Runs after the model switch, so if a device matched both, the fingerprint's value would
        // replace the model's.
        switch (deviceFingerprint) {
            case "HUAWEI#EVA-AL00#EVA-AL00":
                map.put(ConfigKeys.AUDIO_MIME_TYPES.key,
                        ArrayValue.create(new String[]{"audio/flac"}, null, String.class));
                break;
            default:
                break;
        }
    }

    /**
     * Every matching branch stores the same level, 2, and non-matching devices get no key. In the
     * first three manufacturer groups, the method returns on the first model hit; the final chain
     * is a single if/else-if.
     */
    private static void populateCompatLevel(Map<String, Object> map) {
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            if (Build.MODEL.equalsIgnoreCase("MI 3C")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
                return;
            }
            if (Build.MODEL.equalsIgnoreCase("MI 5")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
                return;
            }
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            if (Build.MODEL.equalsIgnoreCase("HUAWEI G510-0010")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
                return;
            }
            if (Build.MODEL.equalsIgnoreCase("HUAWEI A199")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
                return;
            }
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("LENOVO")) {
            if (Build.MODEL.equalsIgnoreCase("Lenovo K910e")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
                return;
            }
            if (Build.MODEL.equalsIgnoreCase("Lenovo S860e")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
                return;
            }
            if (Build.MODEL.equalsIgnoreCase("Lenovo A750e")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
                return;
            }
        }
        if (Build.MANUFACTURER.equalsIgnoreCase("YuLong") && Build.MODEL.equals("9070")) {
            map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
        } else if (Build.MODEL.equals("SM701")) {
            map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
        } else if (Build.MODEL.equalsIgnoreCase("A0001")) {
            map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
        } else if (!Build.MODEL.equalsIgnoreCase("XT1058") && !Build.MODEL.equalsIgnoreCase("XT1053")
                && !Build.MODEL.equalsIgnoreCase("XT1060")) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Sony") && Build.MODEL.equalsIgnoreCase("L39h")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("Meizu") && Build.MODEL.equalsIgnoreCase("MX4 Pro")) {
                map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
            }
        } else {
            map.put(ConfigKeys.COMPAT_LEVEL.key, 2);
        }
    }
}
