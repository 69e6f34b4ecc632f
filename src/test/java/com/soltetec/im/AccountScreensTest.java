/*
 * Drives the account screens through their views against the BackendServer the Backend rule starts
 * for each test. Each test then checks toasts, the next started activity and the server's stored
 * accounts, SMS codes, feedback and reports. Server answers are handled on the main looper, so
 * Backend.await idles it until a condition holds. next waits for a started activity and builds it
 * the way the system would. Most tests begin with signIn, which stores a session without going
 * through the sign-in screen.
 */
package com.soltetec.im;

import static com.soltetec.im.Backend.next;
import static com.soltetec.im.Backend.text;
import static com.soltetec.im.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.contact.activity.BlackListActivity;
import com.soltetec.im.contact.activity.UserProfileSettingActivity;
import com.soltetec.im.login.LoginActivity;
import com.soltetec.im.main.activity.AboutActivity;
import com.soltetec.im.main.activity.ChangePwdActivity;
import com.soltetec.im.main.activity.CustomerServiceActivity;
import com.soltetec.im.main.activity.FeedBackActivity;
import com.soltetec.im.main.activity.ForgotPwdActivity;
import com.soltetec.im.main.activity.ReportActivity;
import com.soltetec.im.main.activity.SecurityActivity;
import com.soltetec.im.main.activity.SettingsActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * getView with no convertView builds a fresh row view, which is passed as the clicked view;
     * the position also serves as the row id.
     */
    private static void clickRow(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void changePasswordRefusesEmptyAndMismatchThenLogsOutAndOldPasswordFails() {
        backend.signIn("13800000001");
        ChangePwdActivity activity = Robolectric.setupActivity(ChangePwdActivity.class);
        // Submitting an empty form is refused locally, so the toast is checked at once with no
        // await; the old password is the first field checked.
        activity.findViewById(R.id.btn_modify_pwd).performClick();
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_pwd_old, "123456");
        type(activity, R.id.et_pwd_new, "abcdef");
        type(activity, R.id.et_pwd_new2, "abcdeg");
        activity.findViewById(R.id.btn_modify_pwd).performClick();
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());

        // With matching new passwords the request goes to the server, which is why the test waits
        // for the screen to finish.
        type(activity, R.id.et_pwd_new2, "abcdef");
        activity.findViewById(R.id.btn_modify_pwd).performClick();
        Backend.await(activity::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // A successful change signs the user out: the stored account is cleared and the sign-in
        // screen opens.
        assertNull(Preferences.getAccount());
        LoginActivity login = next(activity, LoginActivity.class);
        // The old password must now be rejected by the server, and only the new one is accepted.
        Backend.login(login, "13800000001", "123456");
        Backend.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        Backend.login(login, "13800000001", "abcdef");
        Backend.await(login::isFinishing);
    }

    @Test
    public void forgotPasswordSendsCodeCountsDownAndResetsWithTheRightCode() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.tv_forgot_pwd).performClick();
        ForgotPwdActivity activity = next(login, ForgotPwdActivity.class);
        activity.findViewById(R.id.layout_country).performClick();
        // Picks the second entry (index 1) of the country dialog; the screen is expected to show
        // the +1 code.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        assertEquals("美国（+1）", text(activity, R.id.tv_country));

        type(activity, R.id.et_account, "13800000002");
        activity.findViewById(R.id.tv_code).performClick();
        Backend.await(() -> backend.server.smsCodes.containsKey("loginpwd:13800000002"));
        // Once the code is sent, the button shows a 60-second countdown and stays disabled until
        // the countdown ends.
        Backend.await(() -> "60秒".equals(text(activity, R.id.tv_code)));
        assertFalse(activity.findViewById(R.id.tv_code).isEnabled());

        type(activity, R.id.edit_code, "wrong");
        type(activity, R.id.new_password, "newpass");
        activity.findViewById(R.id.btn_modify).performClick();
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.edit_code, backend.server.smsCodes.get("loginpwd:13800000002"));
        activity.findViewById(R.id.btn_modify).performClick();
        Backend.await(activity::isFinishing);
        assertEquals("newpass", backend.server.accounts.get("13800000002").password);

        // Advancing the main looper by 61 s runs the whole 60 s countdown with one second to
        // spare, so the button should read resend and be enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", text(activity, R.id.tv_code));
        assertTrue(activity.findViewById(R.id.tv_code).isEnabled());
    }

    @Test
    public void securitySwitchesLoadAndSaveAndRowsOpenChangePasswordAndBlacklist() {
        backend.signIn("13800000001");
        // Setting searchTel to 0 on the server means the mobile-search switch must load unchecked.
        backend.server.accounts.get("13800000001").searchTel = 0;
        SecurityActivity activity = Robolectric.setupActivity(SecurityActivity.class);
        ListView list = activity.findViewById(R.id.settings_listview);
        // rows: title, mobile search, line, account search, separator, password, line, blacklist, separator
        Backend.await(() -> ((Switch) list.getAdapter().getView(3, null, list).findViewById(R.id.setting_switch)).isChecked());
        Switch mobile = list.getAdapter().getView(1, null, list).findViewById(R.id.setting_switch);
        assertFalse(mobile.isChecked());
        // Checking the switch must save searchTel 1 on the server.
        mobile.setChecked(true);
        Backend.await(() -> backend.server.accounts.get("13800000001").searchTel == 1);

        // Rows 5 and 7 are the password and blacklist rows from the layout listed above.
        clickRow(activity, R.id.settings_listview, 5);
        next(activity, ChangePwdActivity.class);
        clickRow(activity, R.id.settings_listview, 7);
        BlackListActivity blackList = next(activity, BlackListActivity.class);
        ListView blocked = blackList.findViewById(R.id.black_list_view);
        TextView row = blocked.getAdapter().getView(0, null, blocked).findViewById(R.id.tv_nickname);
        assertEquals("王五", row.getText().toString());
        // Removing the only blocked contact empties both the screen's adapter and the SDK's
        // blacklist.
        blocked.getAdapter().getView(0, null, blocked).findViewById(R.id.btn_remove).performClick();
        assertEquals(0, blocked.getAdapter().getCount());
        assertTrue(NIMClient.getService(FriendService.class).getBlackList().isEmpty());
    }

    @Test
    public void customerServiceListsAgentsAndOpensAChatWithOne() {
        backend.signIn("13800000001");
        CustomerServiceActivity activity = Robolectric.setupActivity(CustomerServiceActivity.class);
        ListView list = activity.findViewById(R.id.contact_list_view);
        // Agents arrive from the server, so the test waits until exactly one row is shown.
        Backend.await(() -> list.getAdapter().getCount() == 1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_nickname);
        assertEquals("客服小美", name.getText().toString());
        clickRow(activity, R.id.contact_list_view, 0);
        // Tapping the agent opens a chat whose account extra is the agent's account.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.soltetec.im.session.ChatActivity", chat.getComponent().getClassName());
        assertEquals("13900000009", chat.getStringExtra("account"));
    }

    /** an empty content and then an empty contact are refused, then the form is sent and the screen closes */
    private static void refusesEmptyThenSends(Activity form, int contentId, String noContent, int contactId) {
        // Both forms share the feedback_commit button id, which lets one helper serve both
        // screens.
        form.findViewById(R.id.feedback_commit).performClick();
        assertEquals(noContent, ShadowToast.getTextOfLatestToast());
        // The content is now filled in, so the next refusal is for the missing contact.
        type(form, contentId, "广告骚扰");
        form.findViewById(R.id.feedback_commit).performClick();
        assertEquals("请输入您的联系方式！", ShadowToast.getTextOfLatestToast());
        type(form, contactId, "a@example.com");
        form.findViewById(R.id.feedback_commit).performClick();
        Backend.await(form::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackAndComplaintRefuseEmptyFieldsAndAreStored() {
        backend.signIn("13800000001");
        refusesEmptyThenSends(Robolectric.setupActivity(FeedBackActivity.class), R.id.et_feedback_content, "请输入反馈的内容！", R.id.et_feedback_contact);
        // The feedback form stores its content on the server.
        assertEquals("广告骚扰", backend.server.feedback.get(0).get("content"));
        refusesEmptyThenSends(Robolectric.setupActivity(ReportActivity.class), R.id.et_report_content, "请输入投诉的内容！", R.id.et_report_contact);
        // The report form stores the contact and also the signed-in user's account.
        assertEquals("a@example.com", backend.server.reports.get(0).get("contact"));
        assertEquals("13800000001", backend.server.reports.get(0).get("user"));
    }

    @Test
    public void aboutShowsVersionProfileShowsUserSettingsOpensComplaintAndLogsOut() {
        backend.signIn("13800000001");
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("版本 1.0", text(about, R.id.tv_version));

        // The profile screen opens for the cached signed-in account and shows its nickname and
        // account.
        UserProfileSettingActivity.start(about, DemoCache.getAccount());
        UserProfileSettingActivity profile = next(about, UserProfileSettingActivity.class);
        assertEquals("昵称：张三", text(profile, R.id.tv_nickname));
        assertEquals("账号：13800000001", text(profile, R.id.tv_account));

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // On the settings list, row 1 opens the complaint form and row 3 signs out, finishing the
        // screen, clearing the stored account and opening sign-in.
        clickRow(settings, R.id.settings_listview, 1);
        next(settings, ReportActivity.class);
        clickRow(settings, R.id.settings_listview, 3);
        assertTrue(settings.isFinishing());
        assertNull(Preferences.getAccount());
        next(settings, LoginActivity.class);
    }
}
