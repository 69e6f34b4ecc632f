/*
 * Robolectric tests drive the wallet screens through their real views against a backend server
 * held by the Backend rule, signing in as one fixed account before each test. Each test builds an
 * activity, types into fields with Backend.type, clicks, and uses Backend.await for results that
 * arrive after the click returns: toasts, dialogs, finishing activities or loaded lists. Intents
 * an activity starts are captured with shadowOf and used to build the next screen, so the test
 * follows the app's own screen-to-screen path. Assertions check both what the UI shows and what
 * the server-side account holds afterwards.
 */
package com.soltetec.im.wallet;

import static com.soltetec.im.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialog;
import com.soltetec.im.Backend;
import com.soltetec.im.Entity.WalletBean;
import com.soltetec.im.R;
import com.soltetec.im.server.BackendServer;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Account id used both to sign in and to look up the server-side account; screens that prefill
     * the account field must show exactly this string.
     */
    private static final String ME = "13800000001";

    /**
     * JUnit creates a fresh test instance, and so a fresh Backend, for each test method.
     */
    @Rule
    public final Backend backend = new Backend();
    /**
     * Server-side record of the signed-in account: tests set fields such as payPassword or
     * question on it to arrange a state, and read it back to check what a screen changed.
     */
    private BackendServer.Account me;

    /**
     * Runs before every test, so every screen starts signed in as ME.
     */
    @Before
    public void signIn() {
        backend.signIn(ME);
        me = backend.server.accounts.get(ME);
    }

    /**
     * Searches the activity's whole window, then reads the view as a TextView.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * A missing id gives a NullPointerException and a view that is not a TextView gives a
     * ClassCastException, so either fails the test at once.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Compares only the most recent toast, with exact text equality.
     */
    private static void awaitToast(String text) {
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Requires an EasyAlertDialog that is showing, not just any AlertDialog, and returns it so the
     * caller can press its buttons.
     */
    private static AlertDialog awaitDialog() {
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof EasyAlertDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void walletWithoutPayPasswordAsksToSetOneWhichIsSetOnce() {
        YTWalletActivity wallet = Robolectric.setupActivity(YTWalletActivity.class);
        // The negative answer only closes the wallet; the positive answer is tried on a second,
        // fresh wallet.
        awaitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.await(wallet::isFinishing);

        wallet = Robolectric.setupActivity(YTWalletActivity.class);
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(wallet::isFinishing);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ModifyWalletPwdActivity.class.getName(), next.getComponent().getClassName());

        // The set screen is built from the wallet's own intent, so whatever the wallet passes
        // along, such as the account shown, reaches it.
        ModifyWalletPwdActivity set = Robolectric.buildActivity(ModifyWalletPwdActivity.class, next).setup().get();
        assertEquals(ME, text(set, R.id.et_account));
        type(set, R.id.et_password, "12345");
        set.findViewById(R.id.btn_modify_pwd).performClick();
        // Five digits are rejected before any server call, so the toast is checked right after the
        // click without waiting.
        assertEquals("密码须为6位", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_password, "123456");
        set.findViewById(R.id.btn_modify_pwd).performClick();
        Backend.await(set::isFinishing);
        assertEquals("123456", me.payPassword);

        // a set pay password can't be set again without the old one
        set = Robolectric.setupActivity(ModifyWalletPwdActivity.class);
        type(set, R.id.et_password, "654321");
        set.findViewById(R.id.btn_modify_pwd).performClick();
        // This screen was opened without the wallet's intent; the server refuses because a
        // password exists, and the stored one stays 123456.
        awaitToast("支付密码已设置");
        assertEquals("123456", me.payPassword);
    }

    @Test
    public void withdrawLowersTheBalanceShownBackOnTheWallet() {
        // A pay password set in advance keeps the wallet from showing the set-password dialog seen
        // in the first test.
        me.payPassword = "123456";
        YTWalletActivity wallet = Robolectric.setupActivity(YTWalletActivity.class);
        // The balance shows with a yen sign and two decimals; the account starts at 100.00.
        Backend.await(() -> "¥100.00".equals(text(wallet, R.id.tv_money)));

        wallet.findViewById(R.id.bt_withdraw).performClick();
        // Withdraw is started for a result, which lets the wallet refresh when it returns.
        Intent next = shadowOf(wallet).getNextStartedActivityForResult().intent;
        WalletChangeNextActivity withdraw = Robolectric.buildActivity(WalletChangeNextActivity.class, next).setup().get();
        // 100.01 is one cent over the 100.00 balance, giving 余额不足; then 30 with a wrong password
        // gives 支付密码错误, and only the third try succeeds: 100.00 - 30 = 70.00.
        type(withdraw, R.id.et_amount, "100.01");
        type(withdraw, R.id.et_password, "123456");
        withdraw.findViewById(R.id.btn_commit).performClick();
        awaitToast("余额不足");
        type(withdraw, R.id.et_amount, "30");
        type(withdraw, R.id.et_password, "654321");
        withdraw.findViewById(R.id.btn_commit).performClick();
        awaitToast("支付密码错误");
        type(withdraw, R.id.et_password, "123456");
        withdraw.findViewById(R.id.btn_commit).performClick();
        Backend.await(withdraw::isFinishing);
        // toPlainString keeps the scale, so the balance must be held as 70.00 with two decimals,
        // not 70.
        assertEquals("70.00", me.balance.toPlainString());

        // The two activities are separate in Robolectric, so the withdraw result is handed back by
        // hand; the wallet must then refetch and show ¥70.00.
        shadowOf(wallet).receiveResult(next, Activity.RESULT_OK, null);
        Backend.await(() -> "¥70.00".equals(text(wallet, R.id.tv_money)));
    }

    @Test
    public void rechargeWaitsForPaymentAndTheListShowsEachMovement() {
        me.payPassword = "123456";
        // Extra "type" picks the movement: "0" for recharge here, "1" for withdraw below.
        WalletChangeNextActivity recharge = Robolectric.buildActivity(WalletChangeNextActivity.class,
                new Intent().putExtra("type", "0")).setup().get();
        type(recharge, R.id.et_amount, "20");
        type(recharge, R.id.et_password, "123456");
        recharge.findViewById(R.id.btn_commit).performClick();
        // A recharge is not credited until billing records payment: the first commit keeps the
        // screen open and the balance at 100.00.
        awaitToast("支付未完成");
        assertFalse(recharge.isFinishing());
        assertEquals("100.00", me.balance.toPlainString());

        // Records a payment of 20 for ME, so the next commit credits it: 100 + 20 = 120.00.
        backend.server.billing.markPaid(ME, "20");
        recharge.findViewById(R.id.btn_commit).performClick();
        Backend.await(recharge::isFinishing);
        assertEquals("120.00", me.balance.toPlainString());

        WalletChangeNextActivity withdraw = Robolectric.buildActivity(WalletChangeNextActivity.class,
                new Intent().putExtra("type", "1")).setup().get();
        type(withdraw, R.id.et_amount, "5.5");
        type(withdraw, R.id.et_password, "123456");
        withdraw.findViewById(R.id.btn_commit).performClick();
        Backend.await(withdraw::isFinishing);

        YTWalletActivity wallet = Robolectric.setupActivity(YTWalletActivity.class);
        ListView items = wallet.findViewById(R.id.settings_listview);
        // Row 1 of the wallet settings list opens the details screen.
        shadowOf(items).performItemClick(1);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        WalletDetailActivity detail = Robolectric.buildActivity(WalletDetailActivity.class, next).setup().get();
        ListView list = detail.findViewById(R.id.wallet_listview);
        // Waits until both movements are loaded; populateItems then lays out the rows so
        // getChildAt returns them.
        Backend.await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        // The later withdraw is listed first; amounts carry a sign and no trailing zeros, so 5.5
        // and 20 stay as typed.
        assertEquals(Arrays.asList("提现", "-5.5", "充值", "+20"), Arrays.asList(
                text(list.getChildAt(0), R.id.tv_title), text(list.getChildAt(0), R.id.tv_amount),
                text(list.getChildAt(1), R.id.tv_title), text(list.getChildAt(1), R.id.tv_amount)));

        // a transfer in the recharge's recycled row shows its own amount
        WalletBean.DataBean transfer = new WalletBean.DataBean();
        transfer.type = 2;
        transfer.amount = new BigDecimal("8");
        // The recharge row is passed as convertView, so the adapter must overwrite the title,
        // amount and colour left in it; a transfer, type 2, shows no sign.
        View row = new WalletAdapter(Collections.singletonList(transfer), detail).getView(0, list.getChildAt(1), list);
        assertEquals("转账 8", text(row, R.id.tv_title) + " " + text(row, R.id.tv_amount));
        assertEquals(detail.getColor(R.color.black), ((TextView) row.findViewById(R.id.tv_amount)).getCurrentTextColor());
    }

    @Test
    public void changePayPasswordNeedsTheOldOneAndTheSecurityAnswer() {
        me.payPassword = "123456";
        me.question = "您的出生地是？";
        me.answer = "北京";
        ModifyWalletPwdIIActivity change = Robolectric.setupActivity(ModifyWalletPwdIIActivity.class);
        // Waits for the question fetched from the server before typing the answers.
        Backend.await(() -> me.question.equals(text(change, R.id.mb_question)));
        type(change, R.id.old_password, "123456");
        type(change, R.id.new_password, "222222");
        // A wrong answer with the correct old password gives 密保答案错误 and leaves the password
        // unchanged; the right answer then sets 222222.
        type(change, R.id.mb_answer, "上海");
        change.findViewById(R.id.btn_modify).performClick();
        awaitToast("密保答案错误");
        type(change, R.id.mb_answer, "北京");
        change.findViewById(R.id.btn_modify).performClick();
        Backend.await(change::isFinishing);
        assertEquals("222222", me.payPassword);
    }

    @Test
    public void resetPayPasswordBySmsCode() {
        me.payPassword = "123456";
        YTWalletActivity wallet = Robolectric.setupActivity(YTWalletActivity.class);
        // Row 3 of the settings list opens the SMS reset screen.
        shadowOf((ListView) wallet.findViewById(R.id.settings_listview)).performItemClick(3);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        ModifyWalletPwdIIIActivity reset = Robolectric.buildActivity(ModifyWalletPwdIIIActivity.class, next).setup().get();
        assertEquals(ME, text(reset, R.id.et_account));
        reset.findViewById(R.id.tv_code).performClick();
        awaitToast("验证码已发送");
        // The server stores the issued code under "walletpwd:" plus the account, so the test reads
        // the right code without an SMS.
        String code = backend.server.smsCodes.get("walletpwd:" + ME);
        // The wrong code always differs from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(reset, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        type(reset, R.id.new_password, "333333");
        reset.findViewById(R.id.btn_modify).performClick();
        awaitToast("验证码错误");
        type(reset, R.id.edit_code, code);
        reset.findViewById(R.id.btn_modify).performClick();
        Backend.await(reset::isFinishing);
        assertEquals("333333", me.payPassword);
    }

    @Test
    public void securityQuestionIsPickedFromTheServersList() {
        WalletQuestionSetActivity set = Robolectric.setupActivity(WalletQuestionSetActivity.class);
        // mQuestions is filled once the server's list arrives; the test reads it directly to know
        // which text item 2 carries.
        Backend.await(() -> set.mQuestions != null);
        set.findViewById(R.id.tv_select_question).performClick();
        String picked = set.mQuestions.get(2).question;
        // Clicks the third item of the newest dialog, the one the question button opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(picked, text(set, R.id.mb_question));
        type(set, R.id.mb_answer, "红色");
        set.findViewById(R.id.btn_modify).performClick();
        Backend.await(set::isFinishing);
        assertEquals(picked, me.question);
        assertEquals("红色", me.answer);
    }

    /**
     * Gives the resource id the coin's drawable was created from, which tells a lit coin from a
     * plain one.
     */
    private static int coin(SignActivity sign, int id) {
        return shadowOf(((ImageView) sign.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dailySignInShowsTotalStreakAndGoldAndSignsOnceADay() {
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        Button button = sign.findViewById(R.id.btn_sign);
        // An enabled button means the sign-in state has loaded.
        Backend.await(button::isEnabled);
        assertEquals("已连续签到0天", text(sign, R.id.tv_lianxu));
        assertEquals("1.每天一次，每次送10金币", text(sign, R.id.tv_sign_desc1));
        assertEquals("3.连续签到7天，额外赠送50金币", text(sign, R.id.tv_sign_desc3));
        button.performClick();
        awaitToast("签到成功，获得10金币");
        Backend.await(() -> !button.isEnabled());
        assertEquals("今日已签", button.getText().toString());
        // One sign-in of 10 gold: total 10, streak 1, the first coin lit with sign_coin_s and the
        // second still plain.
        assertEquals("已领金币10", text(sign, R.id.tv_leiji));
        assertEquals("已连续签到1天", text(sign, R.id.tv_lianxu));
        assertEquals(R.drawable.sign_coin_s, coin(sign, R.id.sign_coin_1));
        assertEquals(R.drawable.sign_coin, coin(sign, R.id.sign_coin_2));
        // get(0) takes the first broadcast of this test, which must be the global refresh.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("MSG_REFRESH_GLOBAL_SIGN", broadcast.getAction());

        // A second tap on the same day is refused and the total stays at 10.
        button.performClick();
        awaitToast("今天已经签到过了");
        assertEquals(10, me.total);
    }

    @Test
    public void theSeventhDayInARowLightsTheExtraCoin() {
        // A streak of 6 ending yesterday: coins 1 to 6 show lit and the seventh plain before
        // signing.
        me.lianxu = 6;
        me.lastSign = LocalDate.now().minusDays(1).toString();
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        Backend.await(() -> sign.findViewById(R.id.btn_sign).isEnabled());
        assertEquals(R.drawable.sign_coin_s, coin(sign, R.id.sign_coin_6));
        assertEquals(R.drawable.sign_coin, coin(sign, R.id.sign_coin_7));
        sign.findViewById(R.id.btn_sign).performClick();
        // The seventh day gives the daily 10 plus the 50 bonus, 60 in all, and coin 7 switches to
        // the extra lit drawable.
        awaitToast("签到成功，获得60金币");
        Backend.await(() -> coin(sign, R.id.sign_coin_7) == R.drawable.sign_coin_ex_s);
    }
}
