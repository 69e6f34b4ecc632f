/*
 * Runs a frame through a VideoProcessor chain of preprocess, GL filter and rotation stages that
 * share one FrameTracer, and checks the bytes that reach processFrame. A user VideoFilter blocks
 * on a latch, holding frames in flight so the processor can be seen dropping frames past three in
 * flight. The pixel pattern makes each output byte name its source pixel, so crop, scale, mirror
 * and rotation can be read off exactly. ProcessState comes from a pool and goes back to it after
 * stop.
 */
package com.netease.nrtc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.netease.nrtc.sdk.common.VideoFilterParameter;
import com.netease.nrtc.sdk.video.VideoFrame;
import com.netease.nrtc.utility.video.VideoUtils;
import com.netease.nrtc.video.channel.FilterRegistry;
import com.netease.nrtc.video.channel.FrameTracer;
import com.netease.nrtc.video.frame.JavaNV21Buffer;
import com.netease.nrtc.video.gl.EglBase;
import com.netease.nrtc.video.process.GlFilter;
import com.netease.nrtc.video.process.PreprocessFilter;
import com.netease.nrtc.video.process.ProcessState;
import com.netease.nrtc.video.process.RotationFilter;
import com.netease.nrtc.video.process.VideoProcessor;
import com.netease.nrtc.video.resolution.Resolution;
import com.netease.nrtc.video.resolution.VideoFilter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoProcessingTest {

    /**
     * Holds every filterBytes call until opened, keeping the submitted frames in flight.
     */
    private final CountDownLatch filterGate = new CountDownLatch(1);
    /**
     * Counts frames reaching processFrame; it is replaced for the second run, hence volatile.
     */
    private volatile CountDownLatch processed = new CountDownLatch(3);
    private volatile int filterRotation = 90;
    /**
     * Written by processFrame on the processing thread and read by the test thread, so these
     * fields are volatile.
     */
    private volatile byte[] out;
    private volatile int outWidth;
    private volatile int outHeight;

    /** Lets frames through once the gate opens, turned by filterRotation. */
    private final VideoFilter filter = new VideoFilter() {
        @Override
        public boolean filterBytes(com.netease.nrtc.sdk.common.VideoFrame frame, boolean maybeDualInput) {
            try {
                // Waits up to 10 s; on timeout it goes on instead of failing.
                filterGate.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // The rotation set here is what the output ends up turned by: 90 in the first run, 0
            // in the second.
            frame.rotation = filterRotation;
            return true;
        }

        @Override
        public boolean filterFrames(VideoFrame in, VideoFrame[] outFrames, VideoFilterParameter parameter) {
            return false;
        }
    };

    @Test
    public void chainCropsScalesMirrorsAndRotatesAndDropsPastThreeInFlight() throws Exception {
        VideoProcessor processor = new VideoProcessor() {
            @Override
            public void processFrame(ProcessState state, VideoFrame frame) {
                VideoFrame.Buffer buffer = frame.getBuffer();
                // Copies the buffer out at its own size and format, using the length from
                // VideoUtils.calcBufferSize.
                byte[] bytes = new byte[VideoUtils.calcBufferSize(buffer.getFormat(), buffer.getWidth(), buffer.getHeight())];
                buffer.toBytes(bytes);
                out = bytes;
                outWidth = buffer.getWidth();
                outHeight = buffer.getHeight();
                processed.countDown();
            }
        };
        FrameTracer tracer = new FrameTracer();
        processor.addFilter(new PreprocessFilter(tracer));
        processor.addFilter(new GlFilter(new FilterRegistry() {
            public VideoFilter getFilter() {
                return filter;
            }

            public EglBase.Context getEglContext() {
                return null;
            }
        }, tracer));
        processor.addFilter(new RotationFilter(tracer));

        // a 32x12 NV21 capture: Y = x + 20 * y, V = 200, U = 50
        byte[] nv21 = new byte[32 * 12 * 3 / 2];
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 32; x++) {
                // x + 20y stays below 256 (at most 31 + 220 = 251), so each luma byte names its
                // pixel.
                nv21[y * 32 + x] = (byte) (x + 20 * y);
            }
        }
        // The chroma plane interleaves V then U, as NV21 does, in 16x6 pairs.
        for (int i = 32 * 12; i < nv21.length; i += 2) {
            nv21[i] = (byte) 200;
            nv21[i + 1] = 50;
        }
        VideoFrame frame = new VideoFrame(JavaNV21Buffer.wrap(nv21, 32, 12), 90, 1);

        // front camera mirrored on both axes, sent at 8x6 in I420
        ProcessState state = ProcessState.obtain();
        state.setFrontCamera(true);
        state.setMirrorX(true);
        state.setMirrorY(true);
        state.setBaseRotation(90);
        // 8x6 has the 4:3 shape, so the centre 16x12 of the 32x12 capture is cropped and then
        // halved.
        state.setTargetSize(new Resolution(8, 6, 15));
        state.setRenderEnabled(true);
        state.setBufferFormat(VideoFrame.I420);

        AtomicInteger drops = new AtomicInteger();
        for (int i = 0; i < 5; i++) {
            // The filter is still closed, so three frames are in flight and the fourth and fifth
            // are dropped through the callback.
            processor.process(state, frame, drops::incrementAndGet);
        }
        assertEquals(2, drops.get());
        filterGate.countDown();
        assertTrue(processed.await(10, TimeUnit.SECONDS));
        frame.release();
        state.stop();

        // centre 16x12 of the capture, halved, mirrored left to right, then turned by the filter
        assertEquals(6, outWidth);
        assertEquals(8, outHeight);
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 6; i++) {
                // Output row j, column i holds capture pixel x = 22 - 2j, y = 10 - 2i. For
                // example, out[0] is 22 + 200 = 222 from pixel (22, 10), and out[47] is 8 from (8,
                // 0).
                assertEquals((22 - 2 * j) + 20 * (10 - 2 * i), out[j * 6 + i] & 0xff);
            }
        }
        // The Y plane takes 6 × 8 = 48 bytes, so out[48] starts the U plane (50). After U's 3 × 4
        // = 12 bytes, out[60] starts the V plane (200).
        assertEquals(50, out[48]);
        assertEquals(200, out[48 + 12] & 0xff);

        long deadline = System.currentTimeMillis() + 10_000;
        // Waits for the processor to release the state, seen as its target size cleared, after
        // which the pool hands back the same instance.
        while (state.getTargetSize() != null) {
            assertTrue("state not returned", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        assertSame(state, ProcessState.obtain());

        // the centre 16x12, left upright by the filter, reads back at the frame's own size
        filterRotation = 0;
        processed = new CountDownLatch(1);
        // Target 16x12 equals the crop, so nothing is scaled; with rotation 0 the I420 output is
        // 16 × 12 × 3 / 2 = 288 bytes.
        state.setTargetSize(new Resolution(16, 12, 15));
        state.setRenderEnabled(true);
        state.setBufferFormat(VideoFrame.I420);
        processor.process(state, new VideoFrame(JavaNV21Buffer.wrap(nv21, 32, 12), 0, 2), drops::incrementAndGet);
        state.stop();
        assertTrue(processed.await(10, TimeUnit.SECONDS));
        assertEquals(16 * 12 * 3 / 2, out.length);
        // Row 2, column 1 of the crop is capture pixel x = 9, y = 2, so it reads 9 + 40 = 49;
        // nothing is mirrored in this run.
        assertEquals(9 + 20 * 2, out[2 * 16 + 1]);
    }
}
