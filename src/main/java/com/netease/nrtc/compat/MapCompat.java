/*
 * Serves four fixed scale and offset values from its own store, overriding ConfigBase's lookups so
 * that the inherited maps are never consulted. Which keys exist does not depend on the mode, but
 * values are returned only while the mode set through setMode is 1 or 3.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.config.ConfigKeys;

import java.util.HashMap;
import java.util.Map;

public class MapCompat extends ConfigBase {

    private DefaultValues store = new DefaultValues();

    public MapCompat(ConfigOptions info) {
        super(info);
        refresh();
    }

    public void refresh() {
    }

    /**
     * Reports the four keys as present whatever the mode, so hasKey can be true while getValue
     * returns null.
     */
    @Override
    public boolean hasKey(String key) {
        return store.contains(key);
    }

    @Override
    public Object getValue(String key) {
        return store.contains(key) ? store.get(key) : null;
    }

    /**
     * The mode starts at the int default 0, which makes getValue return null until the mode is set
     * to 1 or 3.
     */
    public void setMode(int mode) {
        store.mode = mode;
    }

    private static class DefaultValues {
        private Map<String, Object> values = new HashMap<>();
        private int mode;

        /**
         * Scales default to 1.0F and offsets to 0.
         */
        DefaultValues() {
            values.put(ConfigKeys.INPUT_SCALE.key, 1.0F);
            values.put(ConfigKeys.OUTPUT_SCALE.key, 1.0F);
            values.put(ConfigKeys.INPUT_OFFSET.key, 0);
            values.put(ConfigKeys.OUTPUT_OFFSET.key, 0);

        }

        boolean contains(String key) {
            return values.containsKey(key);
        }

        // 只有模式 1 和 3 返回这些值
        private boolean isModeActive() {
            switch (mode) {
                case 1:
                case 3:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Gives null for an inactive mode even when the key exists; for example, with mode 2 the
         * input scale reads as null instead of 1.0F.
         */
        Object get(String key) {
            return isModeActive()
                    ? values.get(key)
                    : null;
        }
    }
}
