/*
 * Tests CrashHandler as the default uncaught-exception handler. On a crash it writes a .crashlog
 * file named by a crash id, posts a crash event with the zipped log, and deletes both files. It
 * also hands the throwable to the handler that was default before install. A throwable already
 * reported comes back with no id, with storage unmounted the id is sent without a file, and logs
 * left in the folder are sent at install.
 */
package com.netease.nrtc.reporter.crashlog;

import static com.netease.nrtc.reporter.ReportersTest.awaitGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.ReportersTest;
import com.netease.nrtc.standin.MediaServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    MediaServerStandIn server;
    File dir;
    Throwable passedOn;
    Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() throws Exception {
        server = MediaServerStandIn.start();
        EngineConfig.appContext = RuntimeEnvironment.getApplication();
        // Mounted storage lets the handler write its log file; the first test later unmounts it to
        // cover the unlogged path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash");
        dir.mkdirs();
        // The handler in place before install is saved for tearDown and replaced by one that
        // records what is passed on to it.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn = e);
    }

    @After
    public void tearDown() {
        CrashHandler.uninstall();
        Thread.setDefaultUncaughtExceptionHandler(previous);
        server.stop();
    }

    @Test
    public void libraryCrashIsLoggedReportedOnceAndPassedOn() throws Exception {
        CrashHandler.install(RuntimeEnvironment.getApplication(), dir.getPath());
        IllegalStateException crash = new IllegalStateException("boom");
        // After install the default handler is CrashHandler's, so calling it directly acts as a
        // crash on this thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn);

        JSONObject event = ReportersTest.event(server, 0).getJSONObject("crash");
        String id = event.getJSONArray("id").getString(0);
        byte[] zip = server.received(ReportersTest.FORM).get(0).parts().get("crash");
        // The zip holds exactly the one log, named by the id in the event.
        assertEquals(Arrays.asList(id + ".crashlog"), ReportersTest.zipEntries(zip));
        awaitGone(new File(dir, id + ".crashlog"));
        awaitGone(new File(dir.getPath() + "_crash.zip"));

        // The same throwable a second time yields an event with an empty id list and no crash file
        // part.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        JSONObject again = ReportersTest.event(server, 1).getJSONObject("crash");
        assertEquals(0, again.getJSONArray("id").length());
        assertFalse(server.received(ReportersTest.FORM).get(1).parts().containsKey("crash"));

        // without storage for its log, a new crash is still reported by its id
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // A new throwable with storage unmounted still gets one id, but no file is attached.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalArgumentException("no storage"));
        JSONObject unlogged = ReportersTest.event(server, 2).getJSONObject("crash");
        assertEquals(1, unlogged.getJSONArray("id").length());
        assertFalse(server.received(ReportersTest.FORM).get(2).parts().containsKey("crash"));
    }

    @Test
    public void pendingCrashLogsAreSentWithTheirFilesAtInstall() throws Exception {
        // A log left in the folder is picked up by install. Its id is the file name without
        // .crashlog, and the file is deleted after sending.
        File pending = new File(dir, "abc.crashlog");
        Files.write(pending.toPath(), "trace".getBytes());
        CrashHandler.install(RuntimeEnvironment.getApplication(), dir.getPath());
        JSONObject event = ReportersTest.event(server, 0).getJSONObject("crash");
        assertEquals("abc", event.getJSONArray("id").getString(0));
        List<String> entries = ReportersTest.zipEntries(server.received(ReportersTest.FORM).get(0).parts().get("crash"));
        assertEquals(Arrays.asList("abc.crashlog"), entries);
        awaitGone(pending);
    }
}
