package com.soltetec.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.server.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/** Test rule: the backend stand-in on a free loopback port for each test; sign-in; waiting for answers. */
public class Backend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        server = new BackendServer(0).start();
        System.setProperty("im.server", server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Signs the account in as the sign-in screen does: the server's session token is stored. */
    public void signIn(String account) {
        server.accounts.get(account).token = "token-" + account;
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken("token-" + account);
        NIMClient.getService(AuthService.class).login(account, "token-" + account);
    }

    /** Idles the main looper until the condition holds (answers of the stand-in arrive there). */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
