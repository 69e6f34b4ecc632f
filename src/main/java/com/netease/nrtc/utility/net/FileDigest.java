/*
 * Computes the MD5 of a file's contents and returns it as a hex string built by HexUtil. The file
 * is read in 4096-byte blocks through a buffered stream, and each block is fed to the digest. Any
 * Exception while opening or reading is printed and yields null instead of a hash.
 */
package com.netease.nrtc.utility.net;

import com.netease.nrtc.base.util.HexUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileDigest {
    public static String md5OfFile(String filePath) {
        String hashCode = null;
        BufferedInputStream bis = null;
        byte[] buffer = new byte[4096];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bis = new BufferedInputStream(new FileInputStream(filePath));
            while (true) {
                int read = bis.read(buffer);
                // read returns -1 at end of stream; a count of 0 also ends the loop.
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
            bis.close();
            hashCode = HexUtil.toHexString(digest.digest());
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return hashCode;
        } catch (Exception e) {
            e.printStackTrace();
            // The stream is closed on the failure path too; a failure while closing is only
            // printed.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return hashCode;
        } catch (Throwable th) {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Throwables that are not Exceptions are rethrown to the caller after the stream is
            // closed.
            throw th;
        }
    }
}
