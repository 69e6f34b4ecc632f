/*
 * Writes a bitmap as a JPEG at quality 90 into a temp folder under the app cache directory and
 * returns the file's path.
 */
package com.soltetec.im.moments.global;

import android.graphics.Bitmap;

import com.soltetec.im.DemoCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FeatureFunction {

    /**
     * 把图片存为缓存目录下的 JPEG 文件
     * @return 文件路径，失败时为空字符串
     */
    public static String saveTempBitmap(Bitmap bitmap, String fileName) {
        File dir = new File(DemoCache.getContext().getCacheDir(), "temp");
        File file = new File(dir, fileName);
        // Creates the temp folder if needed. If it still does not exist, opening the stream throws
        // and the method returns an empty string; an existing file with the same name is
        // overwritten.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
