/*
 * Lists every compat config key with the Java type its value must have, and verify turns a raw
 * JSON value into that type or rejects it. Numbers are converted to int or float, and a JSON array
 * becomes an ArrayValue of strings. A JSON object becomes a map of its own verified entries. Any
 * other value is kept only when it already has the key's type.
 */
package com.netease.nrtc.config;

import com.netease.nrtc.compat.value.ArrayValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The keys of the compat config, each with the type its value must have.
 */
public enum ConfigKeys {
    /**
     * This key holds a nested object whose entries are verified by their own keys, so the object
     * carries config keys as well.
     */
    JSON("json", Map.class),
    OpenSL_ES_For_Capture("opensl_es_for_capture", Boolean.class),
    NS("ns", Boolean.class),
    AEC_Old_Aecm("aec_old_aecm", Boolean.class),
    COMPAT_MODE("compat_mode", Integer.class),
    COMPAT_LEVEL("compat_level", Integer.class),
    DEVICE_QUIRK("device_quirk", Boolean.class),
    RARE_DEVICE_QUIRK("rare_device_quirk", Boolean.class),
    DISABLED_OPTION("disabled_option", Boolean.class),
    AUDIO_RECORD_BUFFER_NUM("audio_record_buffer_num", Integer.class),
    Enable_iPhone_Audio_Unit("enable_iphone_audio_unit", Boolean.class),
    AUDIO_MIME_TYPES("audio_mime_types", ArrayValue.class),
    INPUT_SCALE("input_scale", Float.class),
    OUTPUT_SCALE("output_scale", Float.class),
    INPUT_OFFSET("input_offset", Integer.class),
    OUTPUT_OFFSET("output_offset", Integer.class),
    AUDIO_CODEC("audio_codec", String.class),
    RECORD_AUDIO_SOURCE("record_audio_source", Integer.class),
    PLAYOUT_STREAM_TYPE("playout_stream_type", Integer.class),
    AUDIO_MODE("audio_mode", Integer.class),
    ENCODER_POLICY("encoder_policy", String.class),
    HIGH_PROFILE_ENCODER_OVERRIDE("high_profile_encoder_override", String.class),
    ENCODER_FORCE_BUFFER("encoder_force_buffer", Boolean.class),
    DECODER_POLICY("decoder_policy", String.class),
    DECODER_OVERRIDE("decoder_override", String.class),
    DECODER_FORCE_BUFFER("decoder_force_buffer", Boolean.class),
    DISABLE_CAMERA2("disable_camera2", Boolean.class);

    public final String key;
    private final Class<?> type;

    ConfigKeys(String key, Class<?> type) {
        this.key = key;
        this.type = type;
    }

    /**
     * @return the value as its key's type (a JSON object as a map of its verified entries, a JSON
     * array as an ArrayValue of strings), or null for an unknown key, JSON null or a wrong type
     */
    public static Object verify(String key, Object value) {
        // Looks the key up by its text. A text not listed here makes verify return null, so
        // unknown entries are dropped.
        ConfigKeys k = null;
        for (ConfigKeys candidate : values()) {
            if (candidate.key.equals(key)) {
                k = candidate;
            }
        }
        if (k == null || value == null) {
            return null;
        }
        // Any Number is accepted and truncated, so a JSON value of 2.7 for an Integer key becomes
        // 2.
        if (k.type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : null;
        }
        if (k.type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : null;
        }
        // Both the value and the key type must match here. A JSON array for a Boolean key falls
        // through to the final check and is rejected, and ArrayValue.create returns null when any
        // element is not a String.
        if (value instanceof JSONArray && k.type == ArrayValue.class) {
            return ArrayValue.create(null, (JSONArray) value, String.class);
        }
        if (value instanceof JSONObject && k.type == Map.class) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> i = object.keys(); i.hasNext(); ) {
                String name = i.next();
                // Each nested entry is checked as its own key. Entries that fail are left out
                // without failing the whole object.
                Object item = verify(name, object.opt(name));
                if (item != null) {
                    map.put(name, item);
                }
            }
            return map;
        }
        // Boolean and String keys need a value that already has that type, so the text "true" for
        // a Boolean key yields null.
        return k.type.isInstance(value) ? value : null;
    }
}
