/*
 * Holds the ordered compat layers and answers each key from the first layer with a non-null value
 * for it. The typed getters return the caller's default when no layer has the key or the value has
 * another type.
 */
package com.netease.nrtc.config;

import com.netease.nrtc.compat.ConfigBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Answers config values from the compat layers, asked in their order; the first layer holding a
 * non-null value for a key answers it.
 */
public final class ConfigStore {

    /**
     * The list starts empty, so reads before setLayers return null or the defaults. It is volatile
     * so readers see a newly set list.
     */
    private static volatile List<ConfigBase> layers = Collections.emptyList();

    private ConfigStore() {
    }

    @SuppressWarnings("unchecked")
    public static void setLayers(Collection<? extends ConfigBase> compats) {
        List<ConfigBase> sorted = new ArrayList<>(compats);
        // The list is copied and sorted by the layers' natural ordering, which decides which layer
        // is asked first. A new list replaces the old one whole, so a lookup already running keeps
        // iterating the old list.
        Collections.sort((List) sorted);
        layers = sorted;
    }

    public static Object get(ConfigKeys key) {
        for (ConfigBase layer : layers) {
            Object value = layer.getValue(key.key);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static boolean contains(ConfigKeys key) {
        return get(key) != null;
    }

    public static int getInt(ConfigKeys key, int defaultValue) {
        Object value = get(key);
        // Any Number counts here, so a Float stored under an int key is truncated.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static String getString(ConfigKeys key, String defaultValue) {
        Object value = get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public static boolean getBoolean(ConfigKeys key, boolean defaultValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
