/*
 * Drives the reporters end to end against a local HTTP server that records the multipart forms
 * posted to FORM. Each test sets the shared EngineConfig statics, triggers a report, then reads
 * the form back through event(), which checks the common header and returns the event object for
 * field assertions. The tests cover batching in ReportManager, one-shot reports, zipped audio
 * dumps, timeout reports with address probing, and the device-info retry. event, awaitGone and
 * zipEntries are public static, so the crash and transfer tests reuse them.
 */
package com.netease.nrtc.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.internal.NEMediaEngineConfig;
import com.netease.nrtc.reporter.apicall.ApiCallEvent;
import com.netease.nrtc.reporter.apicall.ApiCallType;
import com.netease.nrtc.reporter.apm.ApmReporter;
import com.netease.nrtc.reporter.audiodump.AudioDumpReport;
import com.netease.nrtc.reporter.callstate.CallEvent;
import com.netease.nrtc.reporter.core.ReportManager;
import com.netease.nrtc.reporter.devinfo.DeviceInfoReport;
import com.netease.nrtc.reporter.firstframe.RecvFirstFrameData;
import com.netease.nrtc.reporter.firstpacket.RecvFirstPackageData;
import com.netease.nrtc.reporter.ipchange.IpChangeData;
import com.netease.nrtc.reporter.login.LoginInfo;
import com.netease.nrtc.reporter.login.LoginReport;
import com.netease.nrtc.reporter.logout.LogoutReport;
import com.netease.nrtc.reporter.quality.QualityReport;
import com.netease.nrtc.reporter.sendpacket.SendFirstPackageData;
import com.netease.nrtc.reporter.stream.StreamLevelData;
import com.netease.nrtc.reporter.timeout.TimeoutReport;
import com.netease.nrtc.standin.MediaServerStandIn;
import com.netease.nrtc.stats.ApmStats;
import com.netease.nrtc.stats.RTCStats;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportersTest {

    /**
     * Path the report forms are posted to; tests read received requests by this key.
     */
    public static final String FORM = "/statics/report/common/form";

    /**
     * Started fresh before each test and stopped after it, so form indexes count from zero in
     * every test.
     */
    MediaServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = MediaServerStandIn.start();
        // The reporters read these static fields: userId 7 shows up as uid and channelId 42 as cid
        // in the events below, and appKey as app_key in device info.
        EngineConfig.appContext = RuntimeEnvironment.getApplication();
        EngineConfig.appKey = "key1";
        EngineConfig.userId = 7;
        EngineConfig.channelId = 42;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The JSON event of the n-th form received (waits for it). */
    public static JSONObject event(MediaServerStandIn server, int n) throws Exception {
        // n is zero-based, so this waits for n + 1 forms, up to 10 s. The form's reporterHeader
        // part holds UTF-8 JSON whose common block must name sdk_type nrtc and a non-empty
        // device_id before the event object is returned.
        List<MediaServerStandIn.Request> forms = server.await(FORM, n + 1, 10000);
        assertTrue("form " + n + " not received", forms.size() > n);
        JSONObject header = new JSONObject(new String(forms.get(n).parts().get("reporterHeader"), "UTF-8"));
        assertEquals("nrtc", header.getJSONObject("common").getString("sdk_type"));
        assertFalse(header.getJSONObject("common").getString("device_id").isEmpty());
        return header.getJSONObject("event");
    }

    /**
     * Each round adds six events and the first two rounds also add a CallEvent, so 3 × 6 + 2 = 20
     * events go in. The first form arrives before stop() and carries all twenty, grouped into
     * arrays by type. The extra CallEvent after that is sent by stop() as the second form.
     */
    @Test
    public void reportManagerBatchesTwentyEventsAndFlushesOnStop() throws Exception {
        ReportManager manager = ReportManager.getInstance();
        manager.start();
        for (int i = 0; i < 3; i++) {
            manager.addEvent(new ApiCallEvent(ApiCallType.SET_MIC, true));
            manager.addEvent(new IpChangeData("42", "10.0.0." + i));
            manager.addEvent(new StreamLevelData("7", true, i));
            manager.addEvent(new RecvFirstFrameData("42", "8", 1));
            manager.addEvent(new RecvFirstPackageData("42", "8", 1));
            manager.addEvent(new SendFirstPackageData(1));
            if (i < 2) {
                manager.addEvent(new CallEvent("8", "timeout"));
            }
        }
        JSONObject first = event(server, 0);
        for (String name : new String[]{"function", "ipChange", "changeStream", "recvFirstFrame", "recvFirstPackage", "sendFirstPackage"}) {
            assertEquals(name, 3, first.getJSONArray(name).length());
        }
        assertEquals(2, first.getJSONArray("disconnect").length());
        assertEquals("set_mic", first.getJSONArray("function").getJSONObject(0).getString("name"));
        // uid reads "7", the EngineConfig.userId, not the "8" passed to RecvFirstFrameData.
        assertEquals("7", first.getJSONArray("recvFirstFrame").getJSONObject(0).getString("uid"));
        for (int i = 0; i < 3; i++) {
            JSONObject level = first.getJSONArray("changeStream").getJSONObject(i).getJSONObject("stream_level");
            // The third StreamLevelData argument becomes the key of stream_level with value 1,
            // e.g. round 2 gives {"2":1}.
            assertEquals("{\"" + i + "\":1}", level.toString());
        }

        manager.addEvent(new CallEvent("8", "timeout"));
        manager.stop();
        JSONObject last = event(server, 1);
        // Only the one CallEvent was pending, so the flushed event holds just the disconnect
        // array, whose cid 42 matches EngineConfig.channelId.
        assertEquals(1, last.length());
        assertEquals("42", last.getJSONArray("disconnect").getJSONObject(0).getString("cid"));
    }

    /**
     * Each report goes out on its own form, so the n-th call is read back as form n.
     */
    @Test
    public void oneShotReportsReachTheServerWithTheirFields() throws Exception {
        LoginInfo info = new LoginInfo();
        info.setUid("7");
        info.setCid("42");
        info.setResultCode(200);
        new LoginReport(RuntimeEnvironment.getApplication(), info).report();
        JSONObject login = event(server, 0).getJSONObject("login");
        assertEquals("42", login.getString("cid"));
        // Result code 200 is reported as result 0.
        assertEquals(0, login.getInt("result"));

        new LogoutReport(RuntimeEnvironment.getApplication(), "42").report();
        // Logout is given only the cid; uid 7 comes from EngineConfig.userId.
        assertEquals(7, event(server, 1).getJSONObject("logout").getLong("uid"));

        QualityReport quality = new QualityReport(RuntimeEnvironment.getApplication(), 42, 7);
        RTCStats rx = new RTCStats();
        rx.uid = 8;
        rx.rtt = 30;
        quality.addRxStats(rx);
        quality.report();
        JSONObject q = event(server, 2).getJSONObject("quality");
        // Only rx stats were added, so the quality event has no tx key at all.
        assertFalse(q.has("tx"));
        assertEquals(30, q.getJSONArray("rx").getJSONObject(0).getInt("rtt"));

        ApmStats apm = new ApmStats();
        apm.appCpu = 12;
        new ApmReporter(RuntimeEnvironment.getApplication(), apm).report();
        // ApmStats.appCpu is sent as app_cpu.
        assertEquals(12, event(server, 3).getJSONObject("apm").getInt("app_cpu"));
    }

    @Test
    public void audioDumpSendsTheZippedDumpAndDeletesIt() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dump");
        dir.mkdirs();
        Files.write(new File(dir, "mic.pcm").toPath(), new byte[]{1, 2, 3});
        // With deleteDumpFiles on, two files are deleted in the background once sent: the dump
        // file and the zip made next to the folder (folder path + _audioDump.zip). awaitGone polls
        // for both.
        EngineConfig.deleteDumpFiles = true;
        AudioDumpReport.submit(RuntimeEnvironment.getApplication(), dir.getPath(), 42);
        assertEquals(42, event(server, 0).getJSONObject("audioDump").getLong("cid"));
        // event() has already waited for this form, so received() can read it without waiting; its
        // audioDump part is the raw zip bytes.
        byte[] zip = server.received(FORM).get(0).parts().get("audioDump");
        assertEquals(Arrays.asList("mic.pcm"), zipEntries(zip));
        awaitGone(new File(dir, "mic.pcm"));
        awaitGone(new File(dir.getPath() + "_audioDump.zip"));
    }

    /** waits up to 5 s for a file that a background task deletes */
    public static void awaitGone(File f) throws InterruptedException {
        // Polls every 20 ms until the file is gone or 5 s pass; the final assertion names the path
        // if the file still exists.
        long deadline = System.currentTimeMillis() + 5000;
        while (f.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(f + " still there", f.exists());
    }

    /**
     * Names come in the order the entries appear in the archive, unsorted; entry contents are not
     * read.
     */
    public static List<String> zipEntries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    @Test
    public void timeoutReportWaitsForADetectResultPerAddress() throws Exception {
        RtcConfig config = new RtcConfig();
        config.userId = 7;
        config.channel = 42;
        // The live address reuses the server's port, taken as the text after the last colon of its
        // URL. The second address gets a port with nothing listening.
        String live = "127.0.0.1:" + server.url().substring(server.url().lastIndexOf(':') + 1);
        config.detect = Arrays.asList(live, "127.0.0.1:" + freePort());
        NEMediaEngineConfig engine = new NEMediaEngineConfig(Arrays.asList("t1", "t2"), Arrays.asList("p1"));
        // Only the reachable address gets a result: detectres holds one entry, for live, and the
        // turn addresses are joined with commas.
        new TimeoutReport(RuntimeEnvironment.getApplication(), config, engine, "detect").report();
        JSONObject timeout = event(server, 0).getJSONObject("timeout");
        assertEquals("t1,t2", timeout.getString("turnaddrs"));
        assertEquals(1, timeout.getJSONArray("detectres").length());
        assertEquals(live, timeout.getJSONArray("detectres").getJSONObject(0).getString("addr"));

        config.detect = null;
        // Without detect addresses the timeout event carries no detectres key.
        new TimeoutReport(RuntimeEnvironment.getApplication(), config, engine, "detect").report();
        assertFalse(event(server, 1).getJSONObject("timeout").has("detectres"));
    }

    @Test
    public void deviceInfoIsRetriedAfterAFailedSend() throws Exception {
        // The first send goes to a port where nothing listens and fails. The loop then waits,
        // without running anything, until the main looper has work queued.
        System.setProperty("nrtc.report.server", "http://127.0.0.1:" + freePort());
        DeviceInfoReport.sendDeviceInfo();
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Nothing has reached the real server yet.
        assertTrue(server.received(FORM).isEmpty());
        // With the property pointing at the server, the loop runs the main looper's queued work
        // until a form arrives. Both loops share one 10 s deadline.
        System.setProperty("nrtc.report.server", server.url());
        while (server.received(FORM).isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JSONObject info = event(server, 0).getJSONObject("deviceinfo");
        assertEquals("key1", info.getString("app_key"));
        assertFalse(info.getString("compat_id").isEmpty());
    }

    /**
     * Binds port 0 so the system picks an unused port, then closes the socket, leaving a port with
     * no listener.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
