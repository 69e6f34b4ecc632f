/*
 * Adds the logged-in account, its token and a timestamp in seconds to the request parameters, then
 * signs them with an MD5 over the sorted pairs and the token. host gives the server base address
 * from a system property, with a default.
 */
package com.netease.nim.uikit.rest;

import com.soltetec.im.config.preference.Preferences;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口签名：加上当前登录用户的身份与时间戳，再对排序后的参数签名
 */
public class SignUtil {

    /** 服务器地址：设置项 im.server，只在这里读取 */
    public static String host() {
        return System.getProperty("im.server", "https://203.0.113.10:39080");
    }

    public static Map<String, String> genParams(Map<String, String> params) {
        String account = Preferences.getAccount();
        String token = Preferences.getUserToken();
        // Account and token are added only when both are stored; otherwise the request carries
        // only timestamp and sign.
        if (account != null && token != null) {
            params.put("accid", account);
            params.put("token", token);
        }
        // Added before signing, so the sign also covers the timestamp.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", sign(params, token));
        return params;
    }

    /** md5(k1=v1&k2=v2...&key=token)，参数按名排序，不含 sign 本身 */
    public static String sign(Map<String, String> params, String token) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders the keys by string order, and a sign entry already in the map is skipped.
        // Example: {b=2, a=1} with token t hashes "a=1&b=2&key=t".
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(token == null ? "" : token);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x restores the leading zeros that BigInteger would drop, so the result is always
            // 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
