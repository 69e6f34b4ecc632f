/*
 * Reduces text of any length to the 32-character lowercase hex MD5 digest of its UTF-8 bytes, so
 * equal texts always map to the same key.
 */
package com.netease.nrtc.base.text;

import com.netease.nrtc.base.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class TextHelper {

    private TextHelper() {
    }

    /**
     * 把任意文本（如整段堆栈）归一成固定长度的MD5十六进制串，可作文件名和去重键
     */
    public static String normalize(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexUtil.toHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
