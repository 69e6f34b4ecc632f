/*
 * Drives the video engine end to end in the order it needs. The static app context and a shadow
 * camera are set up before the engine is built and created. A level is picked for 1280 by 720, and
 * its resolution is used for both the encoder choice and the preview. Capture is polled and then
 * stopped, and a report window opens around a video mode change so that one form post reaches the
 * local server. Results are printed rather than asserted, and the engine and server are released
 * at the end.
 */
package com.netease.nrtc;

import android.app.Application;
import android.hardware.Camera;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.core.ReportManager;
import com.netease.nrtc.sdk.video.IVideoCapturer;
import com.netease.nrtc.standin.MediaServerStandIn;
import com.netease.nrtc.video.camera.CameraXCapturer;
import com.netease.nrtc.video.channel.ChannelTypes;
import com.netease.nrtc.video.codec.selection.CodecSelection;
import com.netease.nrtc.video.resolution.Resolution;
import com.netease.nrtc.video.resolution.VideoCodecPolicy;
import com.netease.nrtc.video.resolution.VideoEngine;
import com.netease.nrtc.video.resolution.VideoFormatTable;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * The media library as a caller uses it (README's example, run by JUnitCore; the tests skip it):
 * finds a video level and its encoder, starts and stops a camera capture through the video engine
 * under Robolectric's camera shadows, and batches a report to the media server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaServerStandIn server = MediaServerStandIn.start();
        EngineConfig.appContext = app;
        // Registers camera 0 with a default CameraInfo, so the camera capturer has a device to
        // open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        VideoEngine engine = new VideoEngine(app, new EngineConfig(), null);
        engine.create();
        int level = VideoFormatTable.findClosestLevel(1280, 720);
        Resolution size = engine.getResolution(level);
        CodecSelection encoder = VideoCodecPolicy.createEncoder(app, 0, size.width, size.height,
                ChannelTypes.ChannelType.High, VideoCodecPolicy.isEncoderHwAvailable());
        System.out.println("level " + level + " is " + size + ", hardware encoder " + (encoder.codec == CodecSelection.HARDWARE));

        engine.setLocalChannel(1);
        engine.setupVideoCapturer(new CameraXCapturer(false, IVideoCapturer.Type.CAMERA1, true));
        engine.startPreview(size.width, size.height, size.width, size.height, 0);
        // Waits for capture to start, at most 50 × 100 ms = 5 s, then prints whatever state it
        // reached.
        for (int i = 0; i < 50 && !engine.isCapturing(); i++) {
            Thread.sleep(100);
        }
        System.out.println("capturing " + engine.isCapturing() + ": " + engine.getCaptureInfo());
        engine.stopPreview();
        System.out.println("capturing after stop: " + engine.isCapturing());

        // Only the mode change happens while the report manager runs; the await then wants one
        // post to the form path within 10 000 ms and takes the first one.
        ReportManager.getInstance().start();
        engine.updateVideoMode(true, 2);
        ReportManager.getInstance().stop();
        MediaServerStandIn.Request report = server.await("/statics/report/common/form", 1, 10000).get(0);
        System.out.println("report: " + new String(report.parts().get("reporterHeader"), StandardCharsets.UTF_8));
        engine.dispose();
        server.stop();
    }
}
