/*
 * Keeps three concurrent maps: defaults and extras, filled by subclasses through putItems, and
 * items, the map that getValue and hasKey read. reload rebuilds items from defaults and, if asked,
 * extras, and loadSection then merges one nested map of items into the top level. Items stay empty
 * until reload first runs. Ordering and equality are delegated to the ConfigOptions passed to the
 * constructor.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.base.Strings;
import com.netease.nrtc.base.Trace;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConfigBase implements Comparable {

    private final ConfigOptions info;
    // 默认参数
    private final Map<String, Object> defaults = new ConcurrentHashMap<>();
    // 额外参数，不一定会使用，由 reload 的参数决定
    private final Map<String, Object> extras = new ConcurrentHashMap<>();

    // 实际使用的参数
    private final Map<String, Object> items = new ConcurrentHashMap<>();

    /**
     * Rejecting a null info here lets getInfo, reload's trace, equals and compareTo dereference it
     * without checks.
     */
    ConfigBase(ConfigOptions info) {
        this.info = info;
        if (this.info == null) {
            throw new NullPointerException("Illegal compat with null compat info");
        }
    }

    public ConfigOptions getInfo() {
        return info;
    }
    /**
     * Reads only items, so before reload it returns null even when defaults hold the key; a null
     * or empty key also gives null.
     */
    public Object getValue(String key) {
        return Strings.isNotEmpty(key) ? items.get(key) : null;
    }

    public boolean hasKey(String key) {
        return Strings.isNotEmpty(key) && items.containsKey(key);
    }

    /**
     * The clear comes first, so keys merged by an earlier loadSection are lost. For a key in both
     * maps, extras is applied after defaults and wins when enable is true.
     */
    public void reload(boolean enable) {
        items.clear();
        items.putAll(defaults);
        StringBuilder traceInfo = new StringBuilder()
                .append("reload ").append(info.name).append(". default has ").append(items.size()).append(" items");
        if (enable) {
            items.putAll(extras);
            traceInfo.append(", extra has ").append(extras.size()).append(" items.");
        }
        Trace.info("Compat", traceInfo.toString());
    }
    /**
     * Looks up the section as a key in items, passes its map through info.parser.filterMap, and
     * merges the result into the top level, replacing keys that already exist. This must run after
     * reload, because reload clears items. A missing section or a null filter result leaves items
     * unchanged.
     */
    public void loadSection(String section) {
        if (Strings.isNotEmpty(section)) {
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> sub = (Map<String, Object>) items.get(section);
                if (sub != null) {
                    Map<String, Object> filtered = info.parser.filterMap(sub);
                    if (filtered != null) {
                        items.putAll(filtered);
                        Trace.info("Compat", "load " + info.name + "[" + section + "], has " + filtered.size() + " items");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null or empty map is ignored; otherwise the flag chooses extras or defaults, and later
     * calls overwrite earlier values for the same key.
     */
    void putItems(Map<String, Object> values, boolean extra) {
        if (values != null && !values.isEmpty()) {
            if (extra) {
                extras.putAll(values);
            } else {
                defaults.putAll(values);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return this == o
                || o instanceof ConfigBase && info.equals(((ConfigBase) o).info);
    }

    @Override
    public int compareTo(Object o) {

        return getInfo().compareTo(((ConfigBase) o).getInfo());
    }
}
