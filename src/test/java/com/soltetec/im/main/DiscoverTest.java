/*
 * Robolectric tests of the discover list on MainActivity. After backend.signIn, the list shows
 * fixed rows plus sites loaded over HTTP. Each row starts its screen, and a scanner result opens a
 * profile, a team join, a browser or a toast. Every test signs in before the activity is created.
 * A click is then checked through the next intent recorded on the shadow activity.
 */
package com.soltetec.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.netease.nim.uikit.business.session.activity.WebViewActivity;
import com.soltetec.im.Backend;
import com.soltetec.im.R;
import com.soltetec.im.common.SimpleListView;
import com.soltetec.im.contact.activity.UserProfileActivity;
import com.soltetec.im.main.activity.MainActivity;
import com.soltetec.im.moments.MomentsActivity;
import com.soltetec.im.team.activity.AdvancedTeamJoinActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * The rule supplies the accounts, the sign-in call and the await helper used by every test
     * here.
     */
    @Rule
    public final Backend backend = new Backend();

    private MainActivity main;

    /**
     * MainActivity is built only after sign-in, so it starts with a session. Waiting for four rows
     * waits until the fetched sites have joined the fixed rows.
     */
    private ListView openDiscover() {
        backend.signIn("13800000001");
        main = Robolectric.setupActivity(MainActivity.class);
        ListView list = ((SimpleListView) main.findViewById(R.id.flow_slv)).getListView();
        Backend.await(() -> list.getAdapter().getCount() == 4);
        return list;
    }

    /**
     * Clicks through the shadow list and returns the intent MainActivity started, or null when the
     * click started nothing.
     */
    private Intent click(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsFixedRowsAndSitesAndASiteOpensItsUrl() {
        ListView list = openDiscover();
        String[] names = {"朋友圈", "扫一扫", "帮助中心", "新闻"};
        for (int i = 0; i < names.length; i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.setting_title);
            assertEquals(names[i], title.getText().toString());
        }
        // Row 0 must start MomentsActivity. Row 2's intent is then fed to a real WebViewActivity
        // to check the toolbar title and the URL the WebView loaded.
        assertEquals(MomentsActivity.class.getName(), click(list, 0).getComponent().getClassName());

        Activity web = Robolectric.buildActivity(WebViewActivity.class, click(list, 2)).setup().get();
        assertEquals("帮助中心", ((Toolbar) web.findViewById(R.id.toolbar)).getTitle());
        assertEquals("https://example.com/help", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void scannedCodeOpensUserTeamOrWebPageElseShowsIt() {
        ListView list = openDiscover();
        String[][] cases = {
                {"imim-user-13800000002", UserProfileActivity.class.getName(), "account", "13800000002"},
                {"imim-team-1001", AdvancedTeamJoinActivity.class.getName(), "EXTRA_ID", "1001"},
                {"https://example.com/a", null, "https://example.com/a"}, {"www.example.com", null, "http://www.example.com"},
                {"hello", null}, {"imim-user"}, {null}};
        for (String[] c : cases) {
            // Each round starts a new scan from row 1, then answers CaptureActivity with RESULT_OK
            // and the text under codedContent.
            Intent scan = click(list, 1);
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", c[0]));
            Intent opened = shadowOf(main).getNextStartedActivity();
            if (c.length < 3) { // plain text is shown; a short code or no text opens nothing
                assertNull(opened);
                if (c.length == 2) {
                    assertEquals("hello", ShadowToast.getTextOfLatestToast());
                }
            } else if (c[1] == null) {
                assertEquals(Intent.ACTION_VIEW, opened.getAction());
                assertEquals(c[2], opened.getDataString());
            } else {
                assertEquals(c[1], opened.getComponent().getClassName());
                assertEquals(c[3], opened.getStringExtra(c[2]));
            }
        }
    }

    @Test
    public void sitesAnsweredAfterTheScreenClosedAreLeftAlone() {
        backend.signIn("13800000001");
        synchronized (backend.server) { // the stand-in answers once the screen is gone
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // Waiting until OkHttp has no running calls, then idling the main looper, delivers the
        // late response to the destroyed activity. The test passes only if that callback throws
        // nothing.
        Backend.await(() -> OkHttpUtils.client().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
