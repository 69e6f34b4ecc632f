/*
 * Tests the upload, download and HTTP helpers against a local server that stores objects by path
 * and records requests. LogUploadService zips a log folder, stores the zip under the given key,
 * and calls the log server's notify action with the ids, app key and the zip's URL. DownloadTask
 * writes a stored object to a file and reports it to its listener. HttpUtils opens, configures,
 * writes and reads plain connections.
 */
package com.netease.nrtc.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.engine.impl.LogUploadInfo;
import com.netease.nrtc.reporter.ReportersTest;
import com.netease.nrtc.standin.MediaServerStandIn;
import com.netease.nrtc.utility.logupload.LogUploadService;
import com.netease.nrtc.utility.net.HttpUtils;
import com.netease.nrtc.utility.task.DownloadTask;
import com.netease.nrtc.utility.transfer.exception.TransferException;
import com.netease.nrtc.utility.transfer.model.TransferListener;
import com.netease.nrtc.utility.transfer.model.TransferParams;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    MediaServerStandIn server;
    File dir;

    @Before
    public void setUp() throws Exception {
        server = MediaServerStandIn.start();
        // appKey is sent as the appkey query parameter of the upload notice.
        EngineConfig.appKey = "key1";
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logUploadZipsUploadsAndNotifiesTheLogServer() throws Exception {
        // Both the current log and the b.log.1 file are expected in the zip.
        Files.write(new File(dir, "a.log").toPath(), "line".getBytes());
        Files.write(new File(dir, "b.log.1").toPath(), "old".getBytes());
        LogUploadService service = LogUploadService.newInstance(dir.getPath());
        // LogUploadInfo gives cid 42, uid 7, the object key and a device string. submitUpload
        // starts the work, and the test waits up to 10 s for its notice.
        service.upload(new LogUploadInfo(42, 7, "sdklog/42.zip", "dev1"));
        service.submitUpload();

        List<MediaServerStandIn.Request> notes = server.await("/api/uploadSdkLog.action", 1, 10000);
        assertEquals(1, notes.size());
        // Uri.parse needs a full URL, so the raw query is appended to a minimal one before its
        // parameters are read.
        Uri note = Uri.parse("http://x/?" + notes.get(0).query);
        assertEquals("42", note.getQueryParameter("cid"));
        assertEquals("7", note.getQueryParameter("uid"));
        assertEquals("key1", note.getQueryParameter("appkey"));
        // The log URL is the server's base URL joined to the object key with a slash.
        assertEquals(server.url() + "/sdklog/42.zip", note.getQueryParameter("sdkLogUrl"));
        List<String> entries = ReportersTest.zipEntries(server.getObject("/sdklog/42.zip"));
        Collections.sort(entries);
        assertEquals(Arrays.asList("a.log", "b.log.1"), entries);
        // The temporary zip, named tmp_ plus the cid, sits in the log folder and is removed after
        // the upload.
        ReportersTest.awaitGone(new File(dir, "tmp_42.zip"));
    }

    @Test
    public void downloadTaskFetchesTheObjectIntoTheFile() throws Exception {
        server.putObject("/bucket1/clip.mp4", new byte[]{4, 5, 6});
        File target = new File(dir, "clip.mp4");
        File[] done = new File[1];
        TransferListener listener = new TransferListener() {
            @Override
            public void onSuccess(Object filterData, File file) {
                done[0] = file;
            }

            @Override
            public void onFailure(Object filterData, TransferException e) {
            }
        };
        // run() is called on the test thread, so the listener has fired by the time it returns.
        // The params name bucket1 and clip.mp4, matching the stored path /bucket1/clip.mp4.
        DownloadTask.create(RuntimeEnvironment.getApplication(), target, null, null,
                new TransferParams("bucket1", "clip.mp4", "t"), listener).run();
        assertEquals(target, done[0]);
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(target.toPath()));
        try {
            // Without TransferParams, create itself throws a TransferException carrying a message.
            DownloadTask.create(RuntimeEnvironment.getApplication(), target, null, null, null, listener);
            fail("no TransferException");
        } catch (TransferException expected) {
            assertNotNull(expected.getMessage());
        }
    }

    @Test
    public void httpUtilsTalksToALoopbackServer() throws Exception {
        // The PUT stores "hello" at /o/1 and the GET reads it back; the connection is plain HTTP,
        // so isHttps is false.
        HttpURLConnection put = HttpUtils.openConnection(server.url() + "/o/1", "PUT");
        HttpUtils.configure(put, "nrtc", 5000, 5000, null);
        put.setDoOutput(true);
        HttpUtils.writeBody(put, "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, put.getResponseCode());

        HttpURLConnection get = HttpUtils.openConnection(server.url() + "/o/1", "GET");
        HttpUtils.configure(get, "nrtc", 5000, 5000, null);
        assertFalse(HttpUtils.isHttps(get));
        assertEquals("hello", HttpUtils.readToString(get.getInputStream()));
    }
}
