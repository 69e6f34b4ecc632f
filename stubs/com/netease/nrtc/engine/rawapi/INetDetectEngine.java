// Stand-in for the native network probe of the media engine: probes each address with a real
// TCP connect from a background thread and answers once per address.
package com.netease.nrtc.engine.rawapi;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Set;

public interface INetDetectEngine {

    interface Callback {
        void onResult(int code, RtcNetDetectResult result);
    }

    int CONNECT_TIMEOUT_MS = 3000;

    /**
     * Probes every "host:port" in addrs; the server address, the excluded set, the types, mode
     * and count of the native probe are not used by this stand-in.
     */
    static void startNetDetect(Context context, String serverAddr, Callback callback, Set<String> addrs,
                               Set<String> excluded, Set<Integer> types, int mode, int count) {
        new Thread(() -> {
            for (String addr : addrs) {
                int colon = addr.lastIndexOf(':');
                if (colon <= 0) {
                    callback.onResult(400, null);
                    continue;
                }
                long start = System.currentTimeMillis();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(addr.substring(0, colon),
                            Integer.parseInt(addr.substring(colon + 1))), CONNECT_TIMEOUT_MS);
                    callback.onResult(200, new RtcNetDetectResult(addr, System.currentTimeMillis() - start));
                } catch (Exception e) {
                    callback.onResult(408, null);
                }
            }
        }, "net_detect").start();
    }
}
