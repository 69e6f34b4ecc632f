/*
 * Uploads one description of the app and device (app key, SDK version, platform, compatibility id,
 * OS level, maker and model) and retries for a while when the upload fails. A failed result starts
 * a 60-second countdown on the UI thread; each 15-second tick and the finish call report again.
 * dispose stops the countdown and makes any later tick do nothing.
 */
package com.netease.nrtc.reporter.devinfo;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;

import com.netease.nrtc.base.http.HttpClient;
import com.netease.nrtc.base.thread.ThreadUtils;
import com.netease.nrtc.compat.CompatIdProvider;
import com.netease.nrtc.engine.impl.EngineConfig;
import com.netease.nrtc.reporter.BaseReporter;
import com.netease.nrtc.sdk.NRtc;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息上报，失败时定时重试。
 */
public class DeviceInfoReport extends BaseReporter {
    private volatile CountDownTimer retryTimer;
    /**
     * Both fields are volatile because the timer is set and fired on the UI thread while
     * checkResult and dispose read them from whichever thread calls them.
     */
    private volatile boolean disposed = false;

    public static void sendDeviceInfo() {
        new DeviceInfoReport(EngineConfig.appContext).report();
    }

    private DeviceInfoReport(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
    }

    @Override
    public String eventName() {
        return "deviceinfo";
    }

    @Override
    public void addPrivateFiled(JSONObject body) throws JSONException {
        JSONObject tunnel = new JSONObject();
        tunnel.put("app_key", EngineConfig.appKey);
        tunnel.put("sdk_ver", NRtc.version().versionName);
        tunnel.put("platform", "Android");
        tunnel.put("compat_id", CompatIdProvider.get(context).getCompatId());
        tunnel.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        tunnel.put("manufacturer", Build.MANUFACTURER);
        tunnel.put("model", Build.MODEL);
        body.put(eventName(), tunnel);
    }

    @Override
    protected boolean isCommit() {
        return true;
    }

    @Override
    protected boolean checkResult(HttpClient.HttpResult result) {
        // Only HTTP 200 counts as success; a null result counts as failure.
        boolean success = result != null && result.code == 200;
        // retryTimer is never cleared, so only the first failure starts a countdown, and failures
        // during retries just wait for its next tick.
        if (!success && retryTimer == null) {
            scheduleRetry();
        }
        return success;
    }

    private void scheduleRetry() {
        ThreadUtils.runOnUiThread(() -> {
            retryTimer = new CountDownTimer(60 * 1000, 15 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    retryReport();
                }

                @Override
                public void onFinish() {
                    retryReport();
                }
            };
            retryTimer.start();
        });
    }

    private void retryReport() {
        if (!disposed) {
            report();
        }
    }

    @Override
    public void addFilePart(PrintWriter writer, OutputStream outputStream) throws IOException {

    }

    @Override
    public void dispose() {
        // The flag is set before cancelling, so a tick already queued still skips report.
        disposed = true;
        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }
}
