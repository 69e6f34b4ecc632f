/*
 * Tests the app shell under Robolectric with the Backend rule's server. Covered: sign-in
 * validation and success, forwarding a saved session from sign-in to main, main starting
 * KeepAliveService, logout clearing the session and stopping that service, and the service's
 * foreground notification.
 */
package com.soltetec.im;

import static com.soltetec.im.Backend.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.login.LoginActivity;
import com.soltetec.im.main.KeepAliveService;
import com.soltetec.im.main.activity.ForgotPwdActivity;
import com.soltetec.im.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswordThenOpensMain() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.tv_forgot_pwd).performClick();
        // The forgot-password link opens its screen without any server call.
        assertEquals(ForgotPwdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An empty password is refused locally, so the toast is checked at once without waiting.
        login(activity, "13800000001", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());

        // A wrong password is judged by the server, so the test waits for the toast, and no
        // account may be stored.
        login(activity, "13800000001", "wrong");
        Backend.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Preferences.getAccount());

        // The correct password stores the account, finishes sign-in and starts MainActivity.
        login(activity, "13800000001", "123456");
        Backend.await(activity::isFinishing);
        assertEquals("13800000001", Preferences.getAccount());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserLandsOnMainWhichStartsKeepAlive() {
        // With a stored session, sign-in finishes during setup and forwards straight to
        // MainActivity.
        backend.signIn("13800000002");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the forwarded intent, as the system would, and is expected to
        // start KeepAliveService.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(KeepAliveService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void logoutForgetsTheAccountAndReturnsToSignIn() {
        backend.signIn("13800000001");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Logout must clear both the account and the token, open sign-in and stop the keep-alive
        // service.
        MainActivity.logout(main, false);
        assertNull(Preferences.getAccount());
        assertNull(Preferences.getUserToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(KeepAliveService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void keepAlivePostsForegroundNotificationOpeningMain() {
        // Creating the service alone is enough to post the foreground notification.
        KeepAliveService service = Robolectric.buildService(KeepAliveService.class).create().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("欢迎使用", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent must open MainActivity.
        Intent target = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        // from target SDK 31 on, Android refuses a PendingIntent that doesn't say whether it is mutable
        int targetSdk = RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion;
        int flags = shadowOf(notification.contentIntent).getFlags();
        assertTrue(targetSdk < 31 || (flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) != 0);
    }
}
