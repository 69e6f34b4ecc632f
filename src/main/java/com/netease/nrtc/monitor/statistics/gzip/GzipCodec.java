/*
 * Collects byte blocks as length-prefixed records in one in-memory gzip stream and later replays
 * them one block at a time. write appends records, open finishes the gzip stream and starts
 * decompressing it, and read returns each block in write order. pendingCount counts blocks written
 * but not yet read; when it reaches zero the codec resets itself. Reads share one buffer sized to
 * the largest block written, so each result is overwritten by the next read.
 */
package com.netease.nrtc.monitor.statistics.gzip;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 建立压缩和解压的码流, 整体经gzip压缩, 格式如下
 * int length, byte[length], int length, byte[length] ...
 * 只有当前数据块全部读取完后, 才能读取下一个
 */
public class GzipCodec {

    public static StreamCodec create() {
        return new GzipStreamCodec();
    }

    /**
     * Exposes the internal array so open can decompress the bytes without copying them; only the
     * first size() bytes are valid.
     */
    private static class ExposedByteArrayStream extends ByteArrayOutputStream {
        public byte[] getBuffer() {
            return buf;
        }
    }

    private static class GzipStreamCodec implements StreamCodec {
        private ExposedByteArrayStream bufferStream = new ExposedByteArrayStream();
        private DataOutputStream output;
        private DataInputStream input;
        private ByteBuffer buffer;
        private int maxSize = 0;
        private int pendingCount = 0;

        @Override
        public void reset() {
            closeInput();
            closeOutput();
            bufferStream.reset();
            pendingCount = 0;
            maxSize = 0;
        }

        @Override
        public void write(byte[] data) {
            try {
                // Remembering the longest block lets open size the read buffer to fit any record.
                maxSize = Math.max(data.length, maxSize);
                if (output == null) {
                    // The gzip stream is created on the first write after a reset, so each write
                    // and read round gets a fresh stream.
                    output = new DataOutputStream(createGzipOutput(bufferStream));
                }
                output.writeInt(data.length);
                output.write(data);
                pendingCount++;
                // Flushes every sixth record; on API 19 and later the sync-flush stream also
                // pushes pending compressed bytes into bufferStream.
                if ((pendingCount % 6) == 0) {
                    output.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
            }
        }

        @Override
        public ByteBuffer read() {
            ByteBuffer data = null;
            try {
                if (!isEmpty()) {
                    // Each record is a big-endian int length followed by that many bytes, as write
                    // produced it.
                    int length = input.readInt();
                    ((Buffer) buffer).clear();
                    int offset = 0;
                    // The stream may return fewer bytes than asked, so this loops until the whole
                    // record is in the buffer; end of stream returns null and leaves pendingCount
                    // unchanged.
                    while (length - offset > 0) {
                        int read = input.read(buffer.array(), buffer.arrayOffset() + offset, length - offset);
                        if (read < 0) {
                            return null;
                        }
                        offset += read;
                    }
                    ((Buffer) buffer).position(length);
                    ((Buffer) buffer).flip();
                    data = buffer;
                    pendingCount--;
                    if (pendingCount == 0) {
                        // After the last block, reset closes the input and clears the stored bytes
                        // so the next write starts over.
                        reset();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
            }
            return data;
        }

        @Override
        public int open() {
            int size = 0;
            if (!isEmpty()) {
                // Closing the output writes the gzip trailer, so the stream is complete before it
                // is read; the returned size is the compressed length, or 0 when nothing was
                // written.
                closeOutput();
                size = bufferStream.size();
                buffer = ByteBuffer.allocate(maxSize);
                try {
                    input = new DataInputStream(new GZIPInputStream(
                        new ByteArrayInputStream(bufferStream.getBuffer(), 0, size)));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("GzipImpl", e);
                }
            }
            return size;
        }

        @Override
        public boolean isEmpty() {
            return pendingCount == 0;
        }

        static GZIPOutputStream createGzipOutput(OutputStream output) throws IOException {
            if (Build.VERSION.SDK_INT >= 19) {
                return new GZIPOutputStream(output, 256, true);
            } else {
                return new GZIPOutputStream(output, 256);
            }
        }

        private void closeInput() {
            try {
                if (input != null) {
                    input.close();
                    input = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
            }
        }

        private void closeOutput() {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                    output = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.w("GzipImpl", e);
            }
        }
    }

    public interface StreamCodec {
        boolean isEmpty();

        int open();

        /**
         * 返回的ByteBuffer是内部缓存, 可复用
         */
        ByteBuffer read();

        void reset();

        void write(byte[] data);
    }
}
