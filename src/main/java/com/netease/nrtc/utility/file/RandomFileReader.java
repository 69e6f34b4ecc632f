/*
 * Reads byte ranges from a file by offset through a RandomAccessFile that is opened once,
 * read-only, in the constructor and stays open until close is called. getLength asks the File for
 * its size on every call rather than caching it, so readAt's bounds follow the file's length at
 * the moment of the call.
 */
package com.netease.nrtc.utility.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomFileReader {
    private static final String TAG = TransferUtils.getTag(RandomFileReader.class);
    private final File file;
    private final String displayName;
    private final RandomAccessFile accessFile;

    public RandomFileReader(File file, String displayName) throws FileNotFoundException {
        this.file = file;
        this.accessFile = new RandomAccessFile(file, "r");
        // A null or whitespace-only display name falls back to the file's own name, e.g. " " for
        // "a.mp4" gives "a.mp4".
        this.displayName = (displayName == null || displayName.trim().length() <= 0) ? file.getName() : displayName;
    }

    public long getLength() {
        return this.file.length();
    }

    /**
     * Returns null for any offset at or past the end, otherwise up to length bytes from offset;
     * e.g. length 100 at offset 950 of a 1000-byte file returns 50 bytes.
     */
    public byte[] readAt(long offset, int length) throws IOException {
        // This zero-length case on an empty file is checked before the end-of-file test, which
        // would otherwise return null for offset 0.
        if (offset == 0 && length == 0 && getLength() == 0) {
            return new byte[0];
        }
        if (offset >= getLength()) {
            return null;
        }
        byte[] bytes = new byte[length];
        this.accessFile.seek(offset);
        // Only the bytes actually read are returned, e.g. fewer at the end of the file.
        int read = Math.max(this.accessFile.read(bytes), 0);
        return read < length ? java.util.Arrays.copyOf(bytes, read) : bytes;
    }

    public void close() throws IOException {
        this.accessFile.close();
    }
}
