package com.netease.nrtc.compat.value;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * A config value that is a list of one element type; serializable, so it can be cached.
 */
public final class ArrayValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public final Object[] values;

    private ArrayValue(Object[] values) {
        this.values = values;
    }

    /**
     * @param values the elements, or null to take them from json
     * @return null when an element of json is not of type
     */
    public static <T> ArrayValue create(T[] values, JSONArray json, Class<T> type) {
        if (values != null) {
            // Copied so later changes to the caller's array do not alter this value.
            return new ArrayValue(values.clone());
        }
        // An empty json array gives an empty ArrayValue.
        Object[] items = new Object[json.length()];
        for (int i = 0; i < items.length; i++) {
            // opt returns JSON null as JSONObject.NULL, which fails the type check, so such an
            // array yields null.
            items[i] = json.opt(i);
            if (!type.isInstance(items[i])) {
                return null;
            }
        }
        return new ArrayValue(items);
    }
}
