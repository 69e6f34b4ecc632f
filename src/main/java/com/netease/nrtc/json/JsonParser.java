/*
 * Reads a whole stream as text, parses it as a JSON object and returns a map holding up to two
 * sections, "default" and "extra". Each section is flattened to key/value pairs that pass the
 * inherited value filter. setSelectedKeys changes how a section is flattened: with no keys the
 * section's own members are used, otherwise the members of each named sub-object are merged. A
 * read failure throws, while empty input or malformed JSON yields an empty map.
 */
package com.netease.nrtc.json;

import android.text.TextUtils;

import com.netease.nrtc.base.Trace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser extends ConfigParser {
    private final List<String> selectedKeys;

    /**
     * To create a parser
     *
     * @param filter A filter for value validation. it may be NULL.
     */
    public JsonParser(ValueFilter filter) {
        super(filter);
        this.selectedKeys = new ArrayList<>(0);
    }

    /**
     * Set the keys whose sub-objects are read from each section.
     *
     * <p> If not set, each section is parsed as a whole.
     *
     * @param keys list of keys in json
     */
    public void setSelectedKeys(List<String> keys) {
        // Null or empty input leaves the list empty, which switches parse back to whole-section
        // mode; empty strings and repeated keys are skipped, so ["a", "", "a", "b"] becomes [a,
        // b].
        selectedKeys.clear();
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                if (TextUtils.isEmpty(key) || selectedKeys.contains(key)) {
                    continue;
                }
                selectedKeys.add(key);
            }
        }
    }

    @Override
    public Map<String, Object> parse(String path) throws IOException {
        return parse(new FileInputStream(path));
    }

    @Override
    public Map<String, Object> parse(InputStream stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        try {
            // readLine drops line terminators, so the lines are joined with nothing between them
            // before parsing.
            for (String line; (line = reader.readLine()) != null; ) {
                builder.append(line);
            }
        } finally {
            reader.close();
        }
        if (builder.length() > 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(builder.toString());
            } catch (JSONException e) {
                Trace.error("JsonParser", "parse error: " + e.getMessage());
                return Collections.emptyMap();
            }
            HashMap<String, Object> map = new HashMap<>();
            boolean parseDefault = selectedKeys.size() == 0;
            // isNull is true both for a missing key and for a JSON null, and optJSONObject returns
            // null for a non-object value, so in either case the section is left out of the map.
            if (!jsonObject.isNull("default")) {
                JSONObject object = jsonObject.optJSONObject("default");
                if (object != null) {
                    HashMap<String, Object> defaultValues = new HashMap<>();
                    if (parseDefault) {
                        defaultValues.putAll(parseObject(object));
                    } else {
                        for (String key : selectedKeys) {
                            // Sub-objects are merged in list order, so a key found under two
                            // selected names keeps the later value: with keys [audio, video] and
                            // {"audio":{"x":1},"video":{"x":2}} the section becomes {x=2}; a
                            // selected name that is missing or not an object adds nothing.
                            defaultValues.putAll(parseObject(object.optJSONObject(key)));
                        }
                    }
                    map.put("default", defaultValues);
                }
            }
            if (!jsonObject.isNull("extra")) {
                JSONObject object = jsonObject.optJSONObject("extra");
                if (object != null) {
                    HashMap<String, Object> specifyValues = new HashMap<>();
                    if (parseDefault) {
                        specifyValues.putAll(parseObject(object));
                    } else {
                        for (String key : selectedKeys) {
                            specifyValues.putAll(parseObject(object.optJSONObject(key)));
                        }
                    }
                    map.put("extra", specifyValues);
                }
            }
            return map;
        }
        return Collections.emptyMap();
    }

    /**
     * Passes every member of one JSON object through filterValue, dropping and logging any key
     * whose filtered value is null; a null object yields an empty map, which the callers' putAll
     * adds nothing from.
     */
    private Map<String, Object> parseObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return Collections.emptyMap();
        }
        Iterator<String> i = jsonObject.keys();
        HashMap<String, Object> map = new HashMap<>();
        while (i.hasNext()) {
            String key = i.next();
            Object value = jsonObject.opt(key);

            if ((value = filterValue(key, value)) != null) {
                map.put(key, value);
            } else {
                Trace.warn("JsonParser", "verify fails, discard by key -> " + key);
            }
        }
        return map;
    }
}
