/*
 * Reads a config file through the parser held in ConfigOptions and stores its "default" section as
 * this config's defaults. The constructor runs prepare right away. A cache file beside the source
 * holds the source's modification time followed by the whole parsed map. When that time still
 * matches, the cached map is used; otherwise the file is parsed again and the cache is rewritten.
 */
package com.netease.nrtc.compat;

import android.os.SystemClock;

import com.netease.nrtc.base.IoUtils;
import com.netease.nrtc.base.Strings;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.json.ConfigParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

public class FileCompat extends ConfigBase {

    private final String filePath;
    private final ConfigParser parser;

    private final String configName;

    FileCompat(String filePath, ConfigOptions info) {
        super(info);
        this.filePath = filePath;
        this.parser = info.parser;
        this.configName = info.name;
        prepare();
    }

    /**
     * prepare returns without loading anything if there is no parser, if the path is blank, or if
     * the target is not a readable regular file. Each of these cases is logged as an error.
     */
    @SuppressWarnings("unchecked")
    public void prepare() {
        if (parser == null) {
            Trace.error("Compat", "prepare " + configName + " config error: no parser!");
            return;
        }
        if (Strings.isBlank(filePath)) {
            Trace.error("Compat", "prepare " + configName + " config error: file path is blank!");
            return;
        }
        // Marks the start time with elapsedRealtime, so the logged duration is not affected by
        // changes to the wall clock.
        final long marker = SystemClock.elapsedRealtime();
        final File target = new File(filePath);
        if (!target.exists() || !target.isFile() || !target.canRead()) {
            Trace.error("Compat", "prepare " + configName + " config error: file error!");
            return;
        }
        // 缓存文件：先写源文件的修改时间，再写解析出的配置
        final File cacheFile = new File(target.getParentFile(), configName + "_config");
        if (cacheFile.exists() && cacheFile.isFile() && cacheFile.canRead()) {
            ObjectInputStream is = null;
            FileInputStream fileIn = null;
            try {
                fileIn = new FileInputStream(cacheFile);
                is = new ObjectInputStream(fileIn);
                // The cache is valid only if its stored time equals the source's lastModified. If
                // the times differ, the method leaves the try without returning and parses the
                // file again below.
                long timeMark = is.readLong();
                if (target.lastModified() == timeMark) {
                    // The cache holds the whole parsed map, but only its "default" section is
                    // applied, which matches what the fresh-parse path does.
                    Map<String, Object> cachedItems = (Map<String, Object>) is.readObject();
                    if (cachedItems != null) {
                        Map<String, Object> params =
                                (Map<String, Object>) cachedItems.get("default");
                        if (params != null) {
                            putItems(params, false);
                        }
                    }
                    String message = "prepare " + configName + " config from cache used "
                            + (SystemClock.elapsedRealtime() - marker) + " ms";
                    Trace.info("Compat", message);
                    return;
                }
            } catch (IOException | ClassNotFoundException e) {
                //noinspection ResultOfMethodCallIgnored
                cacheFile.delete();
                Trace.error("Compat", "prepare " + configName + " config from cache error: exception " + e.getMessage());
            } finally {
                IoUtils.closeQuietly(is);
                IoUtils.closeQuietly(fileIn);
            }
        }

        ObjectOutputStream os = null;
        try {
            Map<String, Object> parsed = parser.parse(filePath);
            if (parsed != null) {
                Map<String, Object> params = (Map<String, Object>) parsed.get("default");
                if (params != null) {
                    putItems(params, false);
                }
            }
            // Removes the stale cache before writing the new one, so that any cache left on disk
            // comes from this parse.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            os = new ObjectOutputStream(new FileOutputStream(cacheFile));
            // The write order, timestamp then map, must match the read order above, readLong then
            // readObject; otherwise every later cache read would fail.
            os.writeLong(target.lastModified());
            os.writeObject(parsed);
            os.flush();
            String message = "prepare " + configName + " config from file used "
                    + (SystemClock.elapsedRealtime() - marker) + " ms";
            Trace.info("Compat", message);
        } catch (IOException e) {
            Trace.error("Compat", "prepare " + configName + " config from file error: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(os);
        }
    }
}
