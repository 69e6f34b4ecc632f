/*
 * Robolectric tests of chat sessions: red packets to a person and to a team paid on the pay keypad
 * popup, person cards, text messages, favourite images kept on the server and pulled at sign-in,
 * and joining a team. Helpers open a chat from MainActivity and click an entry in the chat's
 * action row. They then hand the finished screen's result back to the chat as the system would, so
 * the new message can be read from the chat list. Pay pins and balances sit on backend.server
 * accounts, which tests set and read directly.
 */
package com.soltetec.im.session;

import static com.soltetec.im.Backend.next;
import static com.soltetec.im.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.netease.nim.uikit.impl.preference.UIKitPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.soltetec.im.Backend;
import com.soltetec.im.common.LikeUtil;
import com.soltetec.im.R;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.login.LoginActivity;
import com.soltetec.im.main.activity.MainActivity;
import com.soltetec.im.pcardpackage.PCardPacketActivity;
import com.soltetec.im.redpacket.SendGroupRedPacketActivity;
import com.soltetec.im.redpacket.SendRedPacketActivity;
import com.soltetec.im.server.BackendServer;
import com.soltetec.im.team.activity.AdvancedTeamJoinActivity;
import com.soltetec.im.wallet.ModifyWalletPwdIIIActivity;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public final Backend backend = new Backend();

    /** the signed-in user's main screen, where chats are opened from */
    private static Activity main() {
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Opens a one-to-one chat through SessionHelper from a new main screen and returns the
     * ChatActivity it started.
     */
    private static ChatActivity p2p(String account) {
        Activity main = main();
        SessionHelper.startP2PSession(main, account);
        return next(main, ChatActivity.class);
    }

    /** clicks the chat's "+" action and opens the screen it starts for a result */
    private static <T extends Activity> T action(ChatActivity chat, int index, Class<T> expected) {
        ((ViewGroup) chat.findViewById(R.id.chat_actions)).getChildAt(index).performClick();
        return next(chat, expected);
    }

    /** hands the finished screen's result back to the chat, as the system does */
    private static void result(ChatActivity chat, Activity screen) {
        // A result is delivered only once the screen has finished. Its start intent is passed as
        // the request, so the shadow matches it to the chat's pending start.
        assertTrue(screen.isFinishing());
        shadowOf(chat).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static String lastMessage(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_message_list);
        // Builds a view for the last adapter row, so the newest message is read even before
        // layout.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) row.findViewById(R.id.tv_message)).getText().toString();
    }

    /** the pay keypad's popup */
    private static View keypad() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** types the pin on the pay keypad (digit d is at position d - 1); the box ignores a pin within 800 ms of the last */
    private static void pay(String pin) throws InterruptedException {
        Thread.sleep(800);
        GridView keys = keypad().findViewById(R.id.keyBoard_gv);
        for (char c : pin.toCharArray()) {
            // c - '1' gives indexes 0 to 8 for digits 1 to 9, which covers every pin used here. A
            // null view still reaches the grid's item click listener.
            keys.performItemClick(null, c - '1', 0);
        }
    }

    /**
     * True when the first dot in the pin box is visible, meaning at least one digit shows as
     * typed.
     */
    private static boolean firstDotShown() {
        ViewGroup box = keypad().findViewById(R.id.spb);
        return ((ViewGroup) box.getChildAt(0)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /**
     * Signs in and sets the account's pay pin on backend.server. It returns the account so the
     * caller can check the balance after paying.
     */
    private BackendServer.Account payer(String account) {
        backend.signIn(account);
        BackendServer.Account me = backend.server.accounts.get(account);
        me.payPassword = "123456";
        return me;
    }

    @Test
    public void redPacketKeepsAmountRulesRefusesWrongPinThenSendsAndShowsInChat() throws Exception {
        BackendServer.Account me = payer("13800000001");
        ChatActivity chat = p2p("13800000002");
        SendRedPacketActivity send = action(chat, 0, SendRedPacketActivity.class);
        View commit = send.findViewById(R.id.bt_commit);
        // type replaces the money field's text. 0 leaves commit unclickable. 200.5 is over the 200
        // cap, so it toasts and stays unclickable. 12.345 is cut to 12.34, which enables commit.
        type(send, R.id.et_money, "0");
        assertFalse(commit.isClickable());
        type(send, R.id.et_money, "200.5");
        assertEquals("单个红包金额不可超过200", ShadowToast.getTextOfLatestToast());
        assertFalse(commit.isClickable());
        type(send, R.id.et_money, "12.345");
        assertEquals("12.34", ((TextView) send.findViewById(R.id.et_money)).getText().toString());
        assertTrue(commit.isClickable());

        commit.performClick();
        // Index 11 is the delete key. Passing its view as convertView for position 0 checks that
        // the adapter rebinds a recycled delete key as digit 1.
        GridView keys = keypad().findViewById(R.id.keyBoard_gv);
        View delete = keys.getAdapter().getView(11, null, keys);
        assertEquals("1", ((TextView) keys.getAdapter().getView(0, delete, keys)).getText().toString()); // a recycled delete key
        pay("111111");
        // The dots show right after six digits. After the server rejects the pin, the box clears
        // and the balance stays at 100.00.
        assertTrue(firstDotShown());
        Backend.await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(firstDotShown());
        assertEquals(new BigDecimal("100.00"), me.balance);

        pay("123456");
        Backend.await(send::isFinishing);
        // 100.00 minus 12.34 gives 87.66, so the right pin charged the amount exactly once.
        assertEquals(new BigDecimal("87.66"), me.balance);
        result(chat, send);
        assertEquals("红包：恭喜发财，大吉大利", lastMessage(chat));
    }

    @Test
    public void groupRedPacketChecksTheCountAndSendsToTheTeam() throws Exception {
        BackendServer.Account me = payer("13800000001");
        Activity main = main();
        SessionHelper.startTeamSession(main, "1001");
        ChatActivity chat = next(main, ChatActivity.class);
        assertEquals("测试群", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
        SendGroupRedPacketActivity send = action(chat, 0, SendGroupRedPacketActivity.class);
        // member comes from the extra the chat passed to this screen. member + 1 must be refused
        // with a toast naming the range 1 to member.
        int member = Integer.parseInt(send.getIntent().getStringExtra("member"));
        type(send, R.id.et_money, "30");
        type(send, R.id.et_message, "大家好");
        type(send, R.id.et_count, "" + (member + 1));
        send.findViewById(R.id.bt_commit).performClick();
        assertEquals("红包个数须在1到" + member + "之间", ShadowToast.getTextOfLatestToast());

        type(send, R.id.et_count, "" + member);
        send.findViewById(R.id.bt_commit).performClick();
        // find_pwd starts ModifyWalletPwdIIIActivity, yet the keypad still takes the pin
        // afterwards. 30 from 100.00 leaves 70.00.
        keypad().findViewById(R.id.find_pwd).performClick();
        next(send, ModifyWalletPwdIIIActivity.class);
        pay("123456");
        Backend.await(send::isFinishing);
        assertEquals(new BigDecimal("70.00"), me.balance);
        result(chat, send);
        assertEquals("红包：大家好", lastMessage(chat));
    }

    @Test
    public void personCardIsSentToAFriendAndRefusedToANonFriend() {
        backend.signIn("13800000001");
        ChatActivity chat = p2p("13800000002");
        PCardPacketActivity cards = action(chat, 1, PCardPacketActivity.class);
        ListView list = cards.findViewById(R.id.pcard_list_view);
        // The card list holds two entries. Clicking position 1 sends that card and finishes the
        // screen, whose result then reaches the chat.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        result(chat, cards);
        assertEquals("名片：王五", lastMessage(chat));

        // 13900000009 is not a friend of the signed-in user, so the card action only toasts and
        // starts nothing.
        ChatActivity stranger = p2p("13900000009");
        ((ViewGroup) stranger.findViewById(R.id.chat_actions)).getChildAt(1).performClick();
        assertEquals("只有好友才能推荐名片!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(stranger).getNextStartedActivity());
    }

    @Test
    public void textMessageIsSentAndShown() {
        backend.signIn("13800000002");
        ChatActivity chat = p2p("13800000003");
        type(chat, R.id.et_chat_input, "你好");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertEquals("你好", lastMessage(chat));
        assertEquals("", ((TextView) chat.findViewById(R.id.et_chat_input)).getText().toString());
        // Reading the message back from the NIM message service shows it was stored for the peer,
        // not only drawn in the list.
        assertEquals("你好", NIMClient.getService(MsgService.class).queryMessageList("13800000003", SessionTypeEnum.P2P).get(0).getContent());
    }

    @Test
    public void imageIsAddedToFavouritesPulledAtSignInAndDeleted() throws Exception {
        backend.signIn("13800000003");
        File picture = File.createTempFile("photo", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The image is sent before the chat opens, so it is the last row. A long click and the
        // first dialog item add it to favourites, which show in chat_likes.
        NIMClient.getService(MsgService.class).sendMessage(MessageBuilder.createImageMessage("13800000001", SessionTypeEnum.P2P, picture));
        ChatActivity chat = p2p("13800000001");
        ListView list = chat.findViewById(R.id.chat_message_list);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ViewGroup likes = chat.findViewById(R.id.chat_likes);
        Backend.await(() -> likes.getChildCount() == 1);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // a new install: the favourites come from the server at sign-in
        UIKitPreferences.saveKeyLikePic(null);
        // With the local favourites and token cleared, LoginActivity performs a full login. The
        // await then waits for the favourites fetched from the server to be saved again.
        Preferences.saveUserToken(null);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Backend.login(login, "13800000003", "123456");
        Backend.await(() -> UIKitPreferences.getKeyLikePic() != null);
        ChatActivity again = p2p("13800000001");
        ViewGroup pulled = again.findViewById(R.id.chat_likes);
        assertEquals(1, pulled.getChildCount());

        // A long click on the pulled favourite deletes it, and the row count dropping to 0
        // confirms the removal.
        pulled.getChildAt(0).performLongClick();
        Backend.await(() -> pulled.getChildCount() == 0);
    }

    @Test
    public void favouriteOfAnImageNotYetDownloadedOrOfATextClosesItsProgress() {
        backend.signIn("13800000003");
        ChatActivity chat = p2p("13800000001");
        // An image whose file path is empty has nothing downloaded, and a text has no picture. In
        // both cases addPicToLike must leave its progress dialog closed.
        IMMessage[] messages = {MessageBuilder.createImageMessage("13800000001", SessionTypeEnum.P2P, new File("")),
                MessageBuilder.createTextMessage("13800000001", SessionTypeEnum.P2P, "你好")};
        for (IMMessage message : messages) {
            new LikeUtil().addPicToLike(message, chat);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void joiningATeamByIdOpensItsChat() {
        backend.signIn("13900000009");
        Activity main = main();
        // 13900000009 is not yet in team 1001. Joining must raise the member count by one and open
        // the team chat, whose action row here has two entries.
        AdvancedTeamJoinActivity.start(main, "1001");
        AdvancedTeamJoinActivity join = next(main, AdvancedTeamJoinActivity.class);
        assertEquals("测试群", ((TextView) join.findViewById(R.id.tv_team_name)).getText().toString());
        int members = NIMClient.getService(TeamService.class).getTeam("1001").getMemberCount();
        join.findViewById(R.id.btn_join_team).performClick();
        assertEquals(members + 1, NIMClient.getService(TeamService.class).getTeam("1001").getMemberCount());
        ChatActivity chat = next(join, ChatActivity.class);
        assertEquals("1001", chat.getIntent().getStringExtra("account"));
        assertEquals(2, ((ViewGroup) chat.findViewById(R.id.chat_actions)).getChildCount());
    }
}
