package com.netease.nrtc.json;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 解析文件或输入流
 */
public abstract class ConfigParser {

    /**
     * 过滤器
     */
    private final ValueFilter filter;

    /**
     * The filter may be null; values then pass through unchanged.
     */
    public ConfigParser(ValueFilter filter) {
        this.filter = filter;
    }

    /**
     * 封装了结果过滤器
     *
     * @param key   键名
     * @param value 对应的键值
     * @return 返回最终结果
     */
    protected Object filterValue(String key, Object value) {
        return filter != null ? filter.apply(key, value) : value;
    }

    /**
     * Returns a new map and leaves the input untouched; null gives an empty map. Keys the filter
     * maps to null are dropped silently.
     */
    public Map<String, Object> filterMap(Map<String, Object> map) {
        if (map == null) {
            return Collections.emptyMap();
        }
        Iterator<String> i = map.keySet().iterator();
        HashMap<String, Object> filtered = new HashMap<>();
        while (i.hasNext()) {
            String key = i.next();
            Object value = map.get(key);

            if ((value = filterValue(key, value)) != null) {
                filtered.put(key, value);
            }
        }
        return filtered;
    }

    /**
     * 从文件路径解析配置文件
     *
     * @param path 文件路径
     * @return 返回解析后的结果
     * @throws IOException
     */
    public abstract Map<String, Object> parse(String path) throws IOException;


    /**
     * 从输入流解析配置文件
     *
     * @param stream 输入流
     * @return 返回解析后的结果
     * @throws IOException 文件流读取异常
     */
    public abstract Map<String, Object> parse(InputStream stream) throws IOException;

    /**
     * 过滤器
     */
    public interface ValueFilter {

        /**
         * 过滤方法
         *
         * @param key   键名
         * @param value 键值
         * @return 返回最终结果
         */
        Object apply(String key, Object value);
    }
}
