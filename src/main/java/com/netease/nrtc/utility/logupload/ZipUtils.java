package com.netease.nrtc.utility.logupload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 实现ZIP文件的压缩。
 */
public class ZipUtils {

    /**
     * 压缩指定路径的文件夹或文件。
     *
     * @param sourcePath 需要压缩的文件或文件夹路径名
     * @param zipPath    最后产生的Zip文件路径名
     */
    public static void zipPath(String sourcePath, String zipPath) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)));
        try {
            addToZip(sourcePath, "", zos);
            zos.finish();
        } finally {
            zos.close();
        }
    }

    /**
     * 压缩多个路径下的文件或文件夹。
     *
     * @param paths       需要压缩的文件或文件夹路径名列表
     * @param zipFileName 最后产生的Zip文件路径名
     */
    public static void zipPaths(Collection<String> paths, String zipFileName) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
        try {
            for (String path : paths) {
                addToZip(path, "", zos);
            }
            zos.finish();
        } finally {
            zos.close();
        }
    }

    /**
     * 添加文件或文件夹到压缩包中。
     *
     * @param path    需要压缩的文件或文件夹路径
     * @param name    its entry name below the path passed in, "" for that path itself
     * @param zos     压缩包对象
     * @throws Exception exception
     */
    private static void addToZip(String path, String name, ZipOutputStream zos) throws Exception {
        // A null stream is ignored, so nothing is written.
        if (zos == null) {
            return;
        }

        File file = new File(path);
        if (file.isFile()) {
            // A file passed in is named by its file name alone; a file inside a folder passed in
            // keeps its path below that folder, e.g. "sub/b.log".
            ZipEntry entry = new ZipEntry(name.isEmpty() ? file.getName() : name);
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            try {
                zos.putNextEntry(entry);
                int count;
                byte data[] = new byte[4096];
                while ((count = bis.read(data)) != -1) {
                    zos.write(data, 0, count);
                }
                zos.closeEntry();
            } finally {
                bis.close();
            }
        } else {
            String list[] = file.list();
            // A path that does not exist (any more) adds nothing.
            if (list == null) {
                return;
            }
            // An empty folder is stored as a single entry ending in the separator, so it still
            // appears in the archive.
            if (list.length <= 0) {
                ZipEntry entry = new ZipEntry((name.isEmpty() ? file.getName() : name) + File.separator);
                zos.putNextEntry(entry);
                zos.closeEntry();
            }
            //递归压缩文件夹下的文件
            for (int i = 0; i < list.length; i++) {
                // The folder passed in gives no part of the entry names; folders below it do.
                addToZip(path + File.separator + list[i],
                        name.isEmpty() ? list[i] : name + File.separator + list[i], zos);
            }
        }
    }
}
