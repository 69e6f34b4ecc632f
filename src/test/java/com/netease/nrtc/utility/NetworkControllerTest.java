/*
 * Tests NetworkVideoController and TransportConfig against network states set through
 * Robolectric's ConnectivityManager shadow. The controller is a singleton that merges the local
 * network type with the remote one and holds the audio codec mode and per-stream video size and
 * bitrate. Until release, it tells a registered listener which kind of setting changed.
 * TransportConfig picks a buffer size from the active network and reports timeouts and retry
 * counts.
 */
package com.netease.nrtc.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.utility.config.TransportConfig;
import com.netease.nrtc.utility.controller.MediaParamsSnapshot;
import com.netease.nrtc.utility.controller.NetworkVideoController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("deprecation")
    private void connect(int type, int subtype) {
        // Sets a connected active network of the given type and subtype, which later calls to the
        // connectivity manager return.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void controllerKeepsTheWeakerNetworkAudioModeAndStreamConfigs() {
        EngineConfig.appContext = app;
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        List<String> changes = new ArrayList<>();
        NetworkVideoController controller = NetworkVideoController.getInstance();
        controller.initialize(app);
        // The listener records one label per call: network when the network flag is set, else
        // audio when the audio flag is set, else video plus the fourth argument.
        controller.registerListener((network, audio, video, type) ->
                changes.add((network ? "network" : audio ? "audio" : "video " + type)), true);
        // On LTE the merged network type reads 3.
        assertEquals(3, controller.getVideoConfig().networkType);

        // A remote type of 10 leaves the value at 3 while the local side is LTE. After the switch
        // to ethernet, the connectivity broadcast is delivered when the main looper idles, and the
        // value becomes the remote 10.
        controller.updateRemoteNetworkType(10);
        assertEquals(3, controller.getVideoConfig().networkType);
        connect(ConnectivityManager.TYPE_ETHERNET, 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, controller.getVideoConfig().networkType);

        controller.updateAudioCodecMode(true, true);
        MediaParamsSnapshot snapshot = controller.getVideoConfig();
        assertTrue(snapshot.fullBand && snapshot.music);

        // These three updates for stream 1 together add only one video entry to changes.
        controller.updateVideoProfile(640, 480, 20, 1);
        controller.updateVideoResolution(640, 480, 1);
        controller.updateVideoDefaultBitrate(500_000, 1);
        assertEquals("640x480", controller.getVideoSize(1).toString());
        assertEquals(500_000, controller.getVideoDefaultBitrate(1));
        // Stream 2 was never set, so it reads a default bitrate of 819 200 and a 0x0 size.
        assertEquals(819_200, controller.getVideoDefaultBitrate(2));
        assertEquals("0x0", controller.getVideoSize(2).toString());
        assertEquals(Arrays.asList("network", "network", "audio", "video 1"), changes);

        // After release, updates no longer reach the listener: the list stays at four entries.
        controller.release();
        controller.updateRemoteNetworkType(20);
        assertEquals(4, changes.size());
    }

    @Test
    public void transportSizesAndTimeoutsFollowTheNetwork() {
        TransportConfig config = new TransportConfig();
        // With no app context the buffer size falls back to 131072, the same value Wi-Fi gets.
        EngineConfig.appContext = null;
        assertEquals(131072, config.getBufferSizeForNetwork());
        EngineConfig.appContext = app;
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // EDGE gives 16384 bytes and UMTS 65536.
        assertEquals(16384, config.getBufferSizeForNetwork());
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(65536, config.getBufferSizeForNetwork());
        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(131072, config.getBufferSizeForNetwork());
        // On Wi-Fi both timeouts read 30000 and both retry values 2.
        assertEquals(30000, config.getConnectTimeout());
        assertEquals(30000, config.getReadTimeout());
        assertEquals(2, config.getRetryCount());
        assertEquals(2, config.getRetryLimit());
    }
}
