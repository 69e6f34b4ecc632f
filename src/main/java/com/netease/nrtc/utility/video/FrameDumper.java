/*
 * Converts each frame's buffer to I420, copies it into a reused byte array and appends it to a
 * buffered file stream; close flushes and closes the file.
 */
package com.netease.nrtc.utility.video;

import com.netease.nrtc.base.Trace;
import com.netease.nrtc.sdk.common.YuvHelper;
import com.netease.nrtc.sdk.video.VideoFrame;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Appends frames to a file as raw I420, for debugging.
 */
public class FrameDumper {

    private final OutputStream out;
    private byte[] bytes = new byte[0];

    public FrameDumper(File file) throws FileNotFoundException {
        out = new BufferedOutputStream(new FileOutputStream(file));
    }

    public void dump(VideoFrame frame) {
        // toFormat hands back a buffer that this method owns, so the finally block releases it
        // even when the write fails.
        VideoFrame.Buffer buffer = frame.getBuffer().toFormat(VideoFrame.I420);
        try {
            int size = YuvHelper.frameSize(buffer.getWidth(), buffer.getHeight());
            // The array only grows: a 640x480 frame needs 307200 + 2*320*240 = 460800 bytes, and
            // only size bytes are written.
            if (bytes.length < size) {
                bytes = new byte[size];
            }
            buffer.toBytes(bytes);
            out.write(bytes, 0, size);
        } catch (IOException e) {
            // A write failure is logged and that frame is dropped; later frames are still
            // attempted.
            Trace.error("FrameDumper", "dump failed: " + e.getMessage());
        } finally {
            buffer.release();
        }
    }

    public void close() throws IOException {
        out.close();
    }
}
