package com.netease.nrtc.compat;

import com.netease.nrtc.json.ConfigParser;

import java.util.Objects;

/**
 * Names a compat layer, gives it its parser and its place among the layers (lower priority is
 * asked first). Only the layer named "official" takes extra values.
 */
public class ConfigOptions implements Comparable<ConfigOptions> {

    public final String name;
    public final ConfigParser parser;
    private final int priority;

    ConfigOptions(String name, int priority, ConfigParser parser) {
        this.name = name;
        this.priority = priority;
        this.parser = parser;
    }

    @Override
    public int compareTo(ConfigOptions o) {
        // Ascending priority. In CompatLoader that is local 0, official 1, builtin 2, map 3.
        return Integer.compare(priority, o.priority);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConfigOptions && name.equals(((ConfigOptions) o).name)
                && Objects.equals(parser, ((ConfigOptions) o).parser);
    }

    @Override
    public int hashCode() {
        // Hashes the name only, which equal options always share.
        return name.hashCode();
    }
}
