/*
 * Loads a named compatibility configuration from a local serialized cache and applies it through
 * putItems, then decides whether to refresh it from a server URL on a background thread. The cache
 * file holds an int version value, a UTF ETag string and a serialized map with "default" and
 * "extra" sections. load reads that layout, and fetchFromServer writes the same layout to a temp
 * file that is renamed over the cache. Cache reads, timestamp updates and the rename all hold the
 * CompatConfig class lock, so instances in one process do not interleave on the file. A fetched
 * configuration is only written to disk; it takes effect on a later load.
 */
package com.netease.nrtc.compat;

import com.netease.nrtc.base.IoUtils;
import com.netease.nrtc.base.Strings;
import com.netease.nrtc.base.Trace;
import com.netease.nrtc.json.ConfigParser;
import com.netease.nrtc.engine.rawapi.IRtcEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 兼容配置项
 */
public class CompatConfig extends ConfigBase {

    /**
     * 兼容性配置文件URL
     */
    private final String url;

    /**
     * 兼容性配置文件本地缓存路径
     */
    private final String cacheDir;

    /**
     * 请求服务端配置文件的时间间隔限制
     */
    private final long maxAgeMs;

    /**
     * 配置文件解析器
     */
    private final ConfigParser parser;

    /**
     * 配置名称，用于缓存文件名和日志，只有official支持extra的灰度配置
     */
    private final String name;

    /**
     * 通过url和本地路径构造兼容类
     *
     * @param url       兼容列表url
     * @param cacheDir  本地缓存路径
     * @param maxAgeMs  请求服务端配置文件的时间间隔限制
     * @param option    配置选项（解析器和名称）
     */
    CompatConfig(String url, String cacheDir, long maxAgeMs, ConfigOptions option) {
        // load runs from the constructor only after every field is set, because it reads parser,
        // url, cacheDir and name; a refresh thread may still be running when construction returns.
        super(option);
        this.url = url;
        this.cacheDir = cacheDir;
        this.maxAgeMs = maxAgeMs;
        this.parser = option.parser;
        this.name = option.name;
        // 加载兼容配置
        load();
    }
    
    /**
     * 加载配置文件
     */
    public void load() {

        // 参数校验
        if(parser == null) {
            Trace.error("Compat", "prepare " + name + " config error: no parser!");
            return;
        }
        // If any of these three checks fails, the instance gets no items applied and no server
        // fetch is started.
        if (Strings.isBlank(url)) {
            Trace.error("Compat", "prepare " + name + " config error: url is blank!");
            return;
        }
        if(Strings.isBlank(cacheDir)) {
            Trace.error("Compat", "prepare " + name + " config error: cache path is blank!");
            return;
        }

        // 配置文件在本地的缓存路径，其修改时间用于判断缓存是否过期
        File file = new File(cacheDir, name + "_config");
        // These defaults describe a missing or unreadable cache: lastGameVer stays 0 and the
        // timestamp stays 0, so interval below equals the current epoch time in milliseconds and
        // the version comparison also differs unless versionCode is 0.
        long fileLastModifiedTime = 0;
        int lastGameVer = 0;
        String eTag = null;
        boolean hasGrayCompat = false;
        Map<String, Map<String, Object>> map = null;

        // 1. 从本地加载配置文件
        synchronized (CompatConfig.class) {
            if (file.exists() && file.isFile() && file.canRead()) {
                ObjectInputStream in = null;
                FileInputStream fileIn = null;
                try {
                    long start = System.currentTimeMillis();
                    fileIn = new FileInputStream(file);
                    in = new ObjectInputStream(fileIn);

                    // Fields are read in exactly the order fetchFromServer writes them (version
                    // int, ETag string, then the map); changing one side without the other makes
                    // every cache read fail.
                    lastGameVer = in.readInt();
                    eTag = in.readUTF();
                    map = (Map<String, Map<String, Object>>) in.readObject();
                    // The timestamp is taken only after a successful read, so a corrupt file keeps
                    // it at zero and the refresh test treats the cache as expired.
                    fileLastModifiedTime = file.lastModified();

                    Trace.info("Compat", "prepare " + name + " config from cache used " + (System.currentTimeMillis() - start) + " ms");
                } catch (Exception e) {
                    Trace.error("Compat", "prepare " + name + " config from cache error:" + e.getMessage());
                    // A cache that cannot be deserialized is deleted, so the next successful fetch
                    // writes a new file in its place.
                    file.delete();
                } finally {
                    IoUtils.close(in);
                    IoUtils.close(fileIn);
                }
            }
        }
        if (map != null) {
            Map<String, Object> officialMap = map.get("default");
            if (officialMap != null) {
                putItems(officialMap, false);
            }

            // The "extra" section is applied only when the cache was written under the current
            // versionCode and this config is named "official"; it is passed to putItems with true,
            // the defaults with false.
            Map<String, Object> extraMap = map.get("extra");
            // 灰度新增逻辑，只有official配置才支持extra的灰度隔离
            if (extraMap != null && !extraMap.isEmpty() && lastGameVer == IRtcEngine.versionCode() && name.equals("official")) {
                // Once gray items are applied, a server fetch is started on every load, whatever
                // the cache age.
                hasGrayCompat = true;
                putItems(extraMap, true);
            }
        }

        long interval = System.currentTimeMillis() - fileLastModifiedTime;
        // 2. 判断是否需要从服务器请求最新配置文件
        Trace.info("Compat", name + " compat need refresh ? " + "(interval=" + interval + ", lastVer=" + lastGameVer
                + ", currentVer=" + IRtcEngine.versionCode() + ", gray=" + hasGrayCompat + ")");
        // Refresh when the cache is older than maxAgeMs, was written under a different version
        // code, or carried gray items; e.g. with maxAgeMs 3600000 and a cache touched two hours
        // ago, interval is 7200000 > 3600000, so a fetch starts.
        if ((interval > maxAgeMs) || lastGameVer != IRtcEngine.versionCode() || hasGrayCompat) {
            // Copied into a final local so the lambda can capture it; an empty string read from
            // the cache makes the request go out without If-None-Match.
            final String requestETag = eTag;
            new Thread(() -> fetchFromServer(file, requestETag)).start();
        }
        
    }

    /**
     * 从服务器获取配置
     * @param file     配置文件在本地缓存的路径
     * @param eTag     上次请求时查询到的ETag
     */
    private void fetchFromServer(File file, String eTag) {
        // Runs on the thread started by load; exceptions are caught and logged here, so they never
        // reach the caller, and the existing cache is replaced only by the final rename.
        ObjectOutputStream out = null;
        HttpURLConnection httpConn = null;

        try {
            // 3.1 请求配置文件
            httpConn = (HttpURLConnection) new URL(url).openConnection();
            httpConn.setConnectTimeout(5000);
            if (Strings.isNotBlank(eTag)) {
                // 设置http请求头的ETag，若服务器的ETag与其一致，服务器会返回304
                httpConn.setRequestProperty("If-None-Match", eTag);
                Trace.info("Compat", "request new " + name + " compat from server(" + eTag + ")");
            }
            // 获取服务器请求结果，httpCode 304表示配置文件未发生改变
            int httpCode = httpConn.getResponseCode();
            // The temp file is created in the same directory as the cache and named with the
            // current millis, so the rename stays within one directory; it is only written on a
            // 200 response.
            File newConfigFile = new File(file.getParentFile(), "config_temp_" + System.currentTimeMillis());
            if (httpCode != 200) {
                // A 304 means the server's ETag matches the one sent; touching the cache's
                // modification time restarts the maxAgeMs window without rewriting the data.
                if (httpCode == 304) {
                    synchronized (CompatConfig.class) {
                        // 配置文件未发生改变，则更新本地配置文件的时间戳
                        file.setLastModified(System.currentTimeMillis());
                    }
                    Trace.info("Compat", "prepare " + name + " config from server: unmodified");
                } else {
                    Trace.info("Compat", "prepare " + name + " config from server: http error code " + httpCode);
                }
                // Any status other than 200 or 304 leaves the cache, including its timestamp,
                // untouched, so the same refresh conditions hold on the next load.
                return;
            }

            // 3.2 解析配置文件
            Map<String, Object> fetched = parser.parse(httpConn.getInputStream());
            eTag = httpConn.getHeaderField("ETag");
            httpConn.disconnect();
            // An empty parse result, which JsonParser returns for an empty body or malformed JSON,
            // is not saved, so the existing cache stays in place.
            if (fetched.isEmpty()) {
                Trace.info("Compat", "prepare " + name + " config from server: flush error");
                return;
            }

            // 3.3 保存配置文件到本地
            newConfigFile.deleteOnExit();
            out = new ObjectOutputStream(new FileOutputStream(newConfigFile));
            out.writeInt(IRtcEngine.versionCode());
            String savedETag = eTag;
            // writeUTF rejects null, so a response without an ETag header is stored as an empty
            // string, which the next request treats as no ETag.
            if (savedETag == null) {
                savedETag = "";
            }
            out.writeUTF(savedETag);
            out.writeObject(fetched);
            out.flush();
            boolean success;
            // The rename holds the class lock so it cannot overlap a cache read in load within
            // this process; its result is only logged.
            synchronized (CompatConfig.class) {
                success = newConfigFile.renameTo(file);
            }
            Trace.info("Compat", "prepare " + name + " config from server: updated ("+ eTag +") , rename : " + success);
        } catch (Exception e) {
            Trace.error("Compat", "prepare " + name + " config from server: " + e.getMessage());
        } finally {
            IoUtils.close(out);
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }
}
