package com.netease.nrtc.compat;

import com.netease.nrtc.config.ConfigKeys;
import com.netease.nrtc.config.ConfigStore;
import com.netease.nrtc.json.JsonParser;

import java.util.Arrays;

/**
 * Creates the compat layers and hands them to ConfigStore. A key is answered by the local compat
 * file first, then the server compat, the built-in device compat and last the map layer, whose
 * values show in compat mode 1 or 3.
 */
public final class CompatLoader {

    private CompatLoader() {
    }

    /**
     * @param url       the server compat list; a fetch refreshes only its cache in cacheDir, which
     *                  the next load applies
     * @param maxAgeMs  how long the cached server compat is used before it is fetched again
     * @param localFile a JSON compat file on this device, or null
     */
    public static void load(String url, String cacheDir, long maxAgeMs, String localFile) {
        // All four layers check values with ConfigKeys.verify through this one shared parser.
        JsonParser parser = new JsonParser(ConfigKeys::verify);
        MapCompat map = new MapCompat(new ConfigOptions("map", 3, parser));
        ConfigBase[] layers = {
                new FileCompat(localFile, new ConfigOptions("local", 0, parser)),
                new CompatConfig(url, cacheDir, maxAgeMs, new ConfigOptions("official", 1, parser)),
                new BuiltinCompat(new ConfigOptions("builtin", 2, parser)),
                map};
        // Each layer is reloaded and its json section loaded before ConfigStore gets it, so
        // lookups never reach an unloaded layer.
        for (ConfigBase layer : layers) {
            layer.reload(true);
            layer.loadSection(ConfigKeys.JSON.key);
        }
        // setLayers sorts the layers, so the array order here does not decide lookup order.
        ConfigStore.setLayers(Arrays.asList(layers));
        // Read after setLayers, so COMPAT_MODE can come from any layer. It is 0 when no layer sets
        // it.
        map.setMode(ConfigStore.getInt(ConfigKeys.COMPAT_MODE, 0));
    }
}
