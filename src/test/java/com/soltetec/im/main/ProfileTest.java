/*
 * Robolectric tests of the profile tab's settings list on MainActivity. Each checked row shows its
 * title and starts its screen on click. The sign row's badge and detail text follow streak fields
 * that the test writes straight into the backend.server account. They clear once a sign-in is made
 * in SignActivity while MainActivity is still alive.
 */
package com.soltetec.im.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltetec.im.Backend;
import com.soltetec.im.R;
import com.soltetec.im.contact.activity.UserProfileSettingActivity;
import com.soltetec.im.main.activity.AboutActivity;
import com.soltetec.im.main.activity.CustomerServiceActivity;
import com.soltetec.im.main.activity.FeedBackActivity;
import com.soltetec.im.main.activity.MainActivity;
import com.soltetec.im.main.activity.SecurityActivity;
import com.soltetec.im.main.activity.SettingsActivity;
import com.soltetec.im.server.BackendServer;
import com.soltetec.im.wallet.SignActivity;
import com.soltetec.im.wallet.YTWalletActivity;

import java.time.LocalDate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The account every test here signs in as.
     */
    private static final String ME = "13800000001";

    @Rule
    public final Backend backend = new Backend();

    /**
     * Builds a fresh view from the adapter each time, so the checks see the adapter's current data
     * even before the list has laid out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsItsRowsAndEachOpensItsScreen() {
        backend.signIn(ME);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.settings_listview);
        // Each entry is {position, title, activity class}. Only even positions from 0 to 14 are
        // checked, so the positions are written out.
        Object[][] rows = {
                {0, "张三", UserProfileSettingActivity.class}, {2, "我的钱包", YTWalletActivity.class},
                {4, "签到", SignActivity.class}, {6, "客服中心", CustomerServiceActivity.class},
                {8, "意见反馈", FeedBackActivity.class}, {10, "设置", SettingsActivity.class},
                {12, "安全与隐私", SecurityActivity.class}, {14, "关于", AboutActivity.class}};
        for (Object[] r : rows) {
            assertEquals(r[1], text(row(list, (Integer) r[0]), R.id.setting_title));
            // getNextStartedActivity consumes the intent, so each loop round sees only the one its
            // own click started.
            shadowOf(list).performItemClick((Integer) r[0]);
            assertEquals(((Class<?>) r[2]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signBadgeFollowsTheServerAndSigningInClearsIt() {
        backend.signIn(ME);
        // Writing the account directly sets a six-day streak ending yesterday before MainActivity
        // fetches it, so today's sign is still open and the badge must appear.
        BackendServer.Account me = backend.server.accounts.get(ME);
        me.lianxu = 6;
        me.lastSign = LocalDate.now().minusDays(1).toString();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.settings_listview);
        Backend.await(() -> row(list, 4).findViewById(R.id.setting_badge).getVisibility() == View.VISIBLE);
        // The expected detail ends in four spaces, and assertEquals needs them exactly.
        assertEquals("今天签到可得60个金币    ", text(row(list, 4), R.id.setting_detail));

        // SignActivity is started on its own. The test waits for its button to become enabled
        // before clicking, then waits for the separate MainActivity list to hide the badge and
        // empty the detail.
        SignActivity sign = Robolectric.setupActivity(SignActivity.class);
        Backend.await(() -> sign.findViewById(R.id.btn_sign).isEnabled());
        sign.findViewById(R.id.btn_sign).performClick();
        Backend.await(() -> row(list, 4).findViewById(R.id.setting_badge).getVisibility() == View.GONE);
        assertEquals("", text(row(list, 4), R.id.setting_detail));
    }
}
