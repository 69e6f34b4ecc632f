package com.soltetec.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.login.LoginActivity;
import com.soltetec.im.server.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/** Test rule: the backend stand-in on a free loopback port for each test; sign-in; waiting for answers; the screens' fields. */
public class Backend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Exception {
        // Port 0 lets the server take any free port, so tests never share one. Its URL goes into
        // im.server before the test builds any screen.
        server = new BackendServer(0).start();
        System.setProperty("im.server", server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Signs the account in as the sign-in screen does: the server's session token is stored. */
    public void signIn(String account) {
        // The server's account and the client's stored token must match. The account must already
        // exist in server.accounts.
        server.accounts.get(account).token = "token-" + account;
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken("token-" + account);
        NIMClient.getService(AuthService.class).login(account, "token-" + account);
    }

    /** Idles the main looper until the condition holds (answers of the stand-in arrive there). */
    public static void await(BooleanSupplier condition) {
        // After 10 s the loop stops and the assertion fails with "timed out" instead of hanging
        // the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // Lets the server's threads run between idle passes.
            Thread.yield();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Fills in the sign-in screen and presses its button. */
    public static void login(LoginActivity activity, String account, String password) {
        type(activity, R.id.et_account, account);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** the activity the given one started once the backend answered, opened as the system would */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peek leaves the intent queued; the get below then takes it off, so a later call sees the
        // next one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, as the system would.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
