/*
 * Tests the video codec policy, the format and aspect-ratio lookup tables and the video engine's
 * lifecycle under Robolectric. Compat configuration is written to a temporary JSON file and loaded
 * before VideoCodecPolicy.init, so each policy assertion depends on that config and on the shadow
 * codec list registered before init. The policy keeps static state across tests, so an @After hook
 * reloads a fixed encoder policy and reinitializes it. The engine test first checks that calls
 * made before create have no effect, then walks a local and a remote channel through to disposal.
 */
package com.netease.nrtc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.netease.nrtc.compat.CompatLoader;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.video.channel.ChannelTypes;
import com.netease.nrtc.video.codec.selection.CodecSelection;
import com.netease.nrtc.video.resolution.AspectRatioTable;
import com.netease.nrtc.video.resolution.VideoChannelInfo;
import com.netease.nrtc.video.resolution.VideoCodecPolicy;
import com.netease.nrtc.video.resolution.VideoEngine;
import com.netease.nrtc.video.resolution.VideoFormatTable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Gives each test fresh files for the compat config and its folder, deleted when the test
     * ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wraps the given JSON under a "default" key, so "{}" becomes {"default": {}}, writes it to a
     * new temp file and passes that path to CompatLoader with a new empty folder; the null and 0
     * arguments are passed as they stand.
     */
    private void loadCompat(String json) throws Exception {
        File local = tmp.newFile();
        Files.write(local.toPath(), ("{\"default\": " + json + "}").getBytes(StandardCharsets.UTF_8));
        CompatLoader.load(null, tmp.newFolder().getPath(), 0, local.getPath());
    }

    /**
     * Registers a shadow H.264 codec advertising 1920x1080 and the flexible YUV420 color format;
     * the first test shows that a codec named OMX.google does not count as hardware while the
     * vendor name does.
     */
    private static void addAvcCodec(String name, boolean encoder) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(encoder)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).build())
                .build());
    }

    /**
     * Passes the current hardware availability, so the selection follows whatever codecs the
     * shadow list holds at the time of the call.
     */
    private CodecSelection encoder(int width, int height, ChannelTypes.ChannelType type) {
        return VideoCodecPolicy.createEncoder(app, 0, width, height, type, VideoCodecPolicy.isEncoderHwAvailable());
    }

    /**
     * VideoCodecPolicy keeps static state that would otherwise carry into the next test, so a
     * fixed policy is restored; init has to follow the load for the reloaded string to take
     * effect.
     */
    @After
    public void resetPolicy() throws Exception {
        loadCompat("{\"encoder_policy\": \"1080P=16,720P=16,480P=2,LOW=2\"}");
        VideoCodecPolicy.init();
    }

    @Test
    public void codecPolicyPicksByAreaBandAndConfig() throws Exception {
        // Empty config, so only the built-in bands are in force.
        loadCompat("{}");
        addAvcCodec("OMX.google.h264.encoder", true);
        // Only the OMX.google codec is registered, and the policy reports no hardware encoder.
        assertFalse(VideoCodecPolicy.isEncoderHwAvailable());
        // Clears the list so the two vendor codecs are the only ones seen.
        ShadowMediaCodecList.reset();
        addAvcCodec("OMX.vendor.h264.encoder", true);
        addAvcCodec("OMX.vendor.h264.decoder", false);
        assertTrue(VideoCodecPolicy.isEncoderHwAvailable());
        assertTrue(VideoCodecPolicy.isDecoderHwAvailable());
        // Runs after both the codecs and the config are in place, so the policy reads both.
        VideoCodecPolicy.init();

        // built-in bands: 720P and up capture to texture and encode in hardware
        assertTrue(VideoCodecPolicy.isCapTexPolicy(1280, 720, 0));
        assertFalse(VideoCodecPolicy.isCapTexPolicy(640, 480, 0));
        // 4K is also outside the texture band, so the band has an upper bound.
        assertFalse(VideoCodecPolicy.isCapTexPolicy(3840, 2160, 0));
        assertEquals(CodecSelection.HARDWARE, encoder(1920, 1080, ChannelTypes.ChannelType.High).codec);
        // Hardware is available but 640x480 is outside the hardware band, giving
        // HARDWARE_DISABLED; only with the availability argument false does the same size give
        // SOFTWARE_ENCODER.
        assertEquals(CodecSelection.HARDWARE_DISABLED, encoder(640, 480, ChannelTypes.ChannelType.High).codec);
        assertEquals(CodecSelection.SOFTWARE_ENCODER, VideoCodecPolicy.createEncoder(app, 0, 640, 480,
                ChannelTypes.ChannelType.High, false).codec);
        // Decoders are picked by size: 1080P decodes to textures, 720P to buffers, and 320x240 in
        // software.
        CodecSelection decoder = VideoCodecPolicy.createDecoder(0, 1920, 1080);
        assertEquals(VideoCodecPolicy.HwCodecType.HW_H264_TEX, decoder.hwType);
        assertEquals(VideoCodecPolicy.HwCodecType.HW_H264_BUF, VideoCodecPolicy.createDecoder(0, 1280, 720).hwType);
        assertEquals(CodecSelection.SOFTWARE_DECODER, VideoCodecPolicy.createDecoder(0, 320, 240).codec);

        // forced buffer encoding applies to the high stream only
        VideoCodecPolicy.setEncodeBufferForced(true);
        // With buffer encoding forced, even 320x240 encodes in hardware on the high stream, while
        // the base stream at the same size stays disabled.
        assertEquals(CodecSelection.HARDWARE, encoder(320, 240, ChannelTypes.ChannelType.High).codec);
        assertEquals(CodecSelection.HARDWARE_DISABLED, encoder(320, 240, ChannelTypes.ChannelType.Base).codec);
        // Turning hardware encoding off disables it even at 1080P.
        VideoCodecPolicy.setEncoderHwEnabled(false);
        assertEquals(CodecSelection.HARDWARE_DISABLED, encoder(1920, 1080, ChannelTypes.ChannelType.Base).codec);

        // config: a policy string, an override of the high stream's encoder, forced buffer decoding
        loadCompat("{\"encoder_policy\": \"LOW=16\", \"high_profile_encoder_override\": \"1\","
                + " \"decoder_force_buffer\": true}");
        VideoCodecPolicy.init();
        // Hardware encoding is switched off again after init, so the assertions below run with it
        // off.
        VideoCodecPolicy.setEncoderHwEnabled(false);
        // The LOW=16 policy string moves even 320x240 into texture capture.
        assertTrue(VideoCodecPolicy.isCapTexPolicy(320, 240, 0));
        // Under this config the high stream at 1080P selects the software encoder.
        assertEquals(CodecSelection.SOFTWARE_ENCODER, encoder(1920, 1080, ChannelTypes.ChannelType.High).codec);
        // decoder_force_buffer makes even 320x240 decode in hardware, where the built-in bands
        // chose software.
        assertEquals(CodecSelection.HARDWARE, VideoCodecPolicy.createDecoder(0, 320, 240).codec);
        assertEquals(0, CodecSelection.parse("fast"));
    }

    @Test
    public void formatAndAspectTablesFindTheNearest() {
        // 1280x720 maps to level 10, 600x500 to the nearest level, 6, and 100x100 to level 1;
        // level 12 is 352 pixels wide.
        assertEquals(10, VideoFormatTable.findClosestLevel(1280, 720));
        assertEquals(6, VideoFormatTable.findClosestLevel(600, 500));
        assertEquals(1, VideoFormatTable.findClosestLevel(100, 100));
        assertEquals(352, VideoFormatTable.getFormat(12).width);
        // 1920x1080 maps to ratio index 6, the portrait 480x640 to 5, and the near-square 500x490
        // to 1.
        assertEquals(6, AspectRatioTable.nearestRatio(1920, 1080));
        assertEquals(5, AspectRatioTable.nearestRatio(480, 640));
        assertEquals(1, AspectRatioTable.nearestRatio(500, 490));
    }

    @Test
    public void engineReachesTheChannelsOnlyAfterCreate() {
        Context context = app;
        // The engine has a default config and a null third argument; nothing takes effect until
        // create.
        VideoEngine engine = new VideoEngine(context, new EngineConfig(), null);
        // Before create, startSending does not start sending, setupVideoCapturer returns -501, and
        // the preview still reports the default 352 width.
        engine.startSending();
        assertFalse(engine.isSending());
        assertEquals(-501, engine.setupVideoCapturer(null));
        assertEquals(352, engine.getPreviewResolution().width);

        // The flag is forced before create, so the assertion after create shows that create
        // reinitializes the policy.
        VideoCodecPolicy.init();
        VideoCodecPolicy.setEncodeBufferForced(true);
        assertTrue(engine.create());
        assertFalse("create starts the codec policy", VideoCodecPolicy.isEncodeBufferForced());

        // Sending starts once the engine is created and a local channel is set.
        engine.setLocalChannel(7);
        engine.startSending();
        assertTrue(engine.isSending());
        // The last argument, 0, yields 15 fps in both reported resolutions; level 10 is 1280x720,
        // which is also what findClosestLevel returns for that size.
        engine.setVideoProfile(640, 480, 1280, 720, 0);
        assertEquals("640x480@15", engine.getSendResolution().toString());
        assertEquals("1280x720@15", engine.getPreviewResolution().toString());
        assertEquals("1280x720@15", engine.getResolution(10).toString());
        // The transport mirror is set on its own and leaves the preview mirror off.
        engine.setFrontCameraTransportMirror(true);
        assertTrue(engine.isFrontCameraTransportMirror());
        assertFalse(engine.isFrontCameraPreviewMirror());
        // A snapshot of local channel 7 fails, while remote channel 9 below succeeds once it is
        // rendering.
        assertFalse(engine.takeSnapshot(7));

        // Remote channel 9 is created, given codec format 3, received, rendered and fed 100 bytes;
        // its info and decode stats reflect these until destroyChannel, after which its info is
        // null.
        engine.createChannel(9, 2);
        engine.setVideoCodecInfo(9, 3, true, false);
        engine.startReceiving(9);
        engine.startRendering(9);
        engine.receiveData(9, 1, new byte[100], 100, false);
        assertTrue(engine.isReceiving(9));
        assertTrue(engine.takeSnapshot(9));
        VideoChannelInfo info = engine.getRemoteChannelInfo(9);
        assertEquals(3, info.codecFormat);
        assertTrue(info.rendering);
        assertEquals(100, engine.getDecodeStatInfo(9).receivedBytes);
        engine.destroyChannel(9);
        assertNull(engine.getRemoteChannelInfo(9));

        // The camera count follows the shadow camera registry.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertEquals(1, engine.getCameraCount());

        // dispose also stops sending.
        engine.dispose();
        assertFalse(engine.isSending());
    }
}
