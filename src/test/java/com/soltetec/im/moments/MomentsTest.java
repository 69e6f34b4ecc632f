/*
 * Robolectric tests of the moments screens against backend.server. They cover: posting text and
 * pictures from SendMovingActivity; the place, area and album choice sent with a post; a video
 * post with its thumbnail; paging a user's album and setting one's own cover; the pager adapter's
 * observer; and the profile's links to album and chat. Native graphics mode lets helpers encode
 * real JPEG data, and storage writing is granted before each test. Because server calls finish off
 * the test thread, tests await a list count or a finishing activity before asserting.
 */
package com.soltetec.im.moments;

import static com.soltetec.im.Backend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.soltetec.im.Backend;
import com.soltetec.im.R;
import com.soltetec.im.common.SimpleListView;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.contact.activity.UserProfileActivity;
import com.soltetec.im.moments.Entity.MomentsItem;
import com.soltetec.im.moments.adapter.ResearchPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsTest {
    /**
     * ME's feed includes FRIEND's seeded post. Most tests sign in as ME.
     */
    private static final String ME = "13800000001", FRIEND = "13800000002";

    @Rule
    public final Backend backend = new Backend();

    @Before
    public void grantStorage() {
        // Grants WRITE_EXTERNAL_STORAGE before each test, so the screens run as they would with
        // that permission already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static ListView list(Activity activity) {
        return ((SimpleListView) activity.findViewById(R.id.slv_moments)).getListView();
    }

    /**
     * Writes a 40×30 JPEG into the app cache dir and returns it. Native graphics mode, set on the
     * class, makes compress produce actual image bytes to upload.
     */
    private static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** taps the grid's "add" cell and answers the picker with n new pictures */
    private static void pick(SendMovingActivity send, int n) throws IOException {
        GridView grid = send.findViewById(R.id.gridview);
        // The add cell is the grid's last item, so its index is the count minus one. The picker is
        // answered with request code 1004 and the extra_result_items list.
        shadowOf(grid).performItemClick(grid.getAdapter().getCount() - 1);
        Intent picker = shadowOf(send).getNextStartedActivity();
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ImageItem item = new ImageItem();
            // nanoTime makes each file name unique, so later picks never overwrite earlier
            // pictures.
            item.path = picture("p" + System.nanoTime() + ".jpg").getPath();
            items.add(item);
        }
        shadowOf(send).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));
    }

    /**
     * Waits until the list holds count rows and returns row 1, the newest post. Row 0 holds no
     * post.
     */
    private static MomentsItem newest(ListView list, int count) {
        Backend.await(() -> list.getAdapter().getCount() == count);
        return (MomentsItem) list.getAdapter().getItem(1);
    }

    @Test
    public void picturePostsRefuseNothingTakeAtMostSixUploadAndShowInTheList() throws IOException {
        backend.signIn(ME);
        MomentsActivity moments = Robolectric.setupActivity(MomentsActivity.class);
        ListView list = list(moments);
        assertEquals("周末去爬山，天气真好", newest(list, 2).content); // the friend's, not the stranger's

        // Each case is {text, picture count}. An empty post must be refused with a toast.
        // Text-only and picture-only posts must go through. The six-picture case picks 4 then 2
        // and checks that a seventh is refused. count tracks the expected list size and grows by
        // one per accepted post.
        Object[][] posts = {{"", 0}, {"只有文字", 0}, {"", 2}, {"图文", 6}};
        int count = 2;
        for (Object[] post : posts) {
            // The right action opens a dialog. Item 0 leads to the picture post screen, and the
            // video test uses item 1.
            moments.findViewById(R.id.action_bar_right_clickable_textview).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            SendMovingActivity send = next(moments, SendMovingActivity.class);
            ((EditText) send.findViewById(R.id.content)).setText((String) post[0]);
            int pictures = (Integer) post[1];
            if (pictures == 6) {
                pick(send, 4);
                pick(send, 2);
                GridView grid = send.findViewById(R.id.gridview);
                // Clicking position 6, just after the six pictures, must show the limit toast and
                // start no picker.
                shadowOf(grid).performItemClick(6);
                assertEquals("最多选择6张图片", ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(send).getNextStartedActivity());
            } else if (pictures > 0) {
                pick(send, pictures);
            }
            send.findViewById(R.id.action_bar_right_clickable_textview).performClick();
            // The empty case ends here. Nothing is posted, so count stays as it was.
            if (post[0].equals("") && pictures == 0) {
                assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
                continue;
            }
            // The send screen finishes after the post is stored, and only then does the feed gain
            // a row.
            Backend.await(send::isFinishing);
            MomentsItem item = newest(list, ++count);
            assertEquals(post[0], item.content);
            assertEquals(pictures, item.picture.size());
            for (int i = 0; i < pictures; i++) {
                // Fetching each originUrl proves the upload stored real bytes on the server, not
                // just a record.
                try (InputStream in = new URL(item.picture.get(i).originUrl).openStream()) {
                    assertTrue(in.readAllBytes().length > 0);
                }
            }
        }
    }

    @Test
    public void postSendsTheChosenPlaceAreaAndAlbumChoice() {
        backend.signIn(ME);
        SendMovingActivity send = Robolectric.setupActivity(SendMovingActivity.class);
        ((EditText) send.findViewById(R.id.content)).setText("在这里");
        // onActivityResult is called directly with request codes 100 (place) and 104 (area),
        // skipping their picker screens. The stored post is then read from the end of
        // backend.server.moments and compared field by field as strings. The unticked album box
        // arrives as ischeck 0.
        send.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("latitude", 31.5).putExtra("longitude", 121.5)
                .putExtra("address", "上海"));
        send.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("area_uid", FRIEND).putExtra("checkId", 1));
        ((CheckBox) send.findViewById(R.id.checkbox)).setChecked(false);
        send.findViewById(R.id.action_bar_right_clickable_textview).performClick();
        Backend.await(send::isFinishing);
        Map<String, Object> post = backend.server.moments.get(backend.server.moments.size() - 1);
        assertEquals(Arrays.asList("在这里", "上海", "31.5", "121.5", FRIEND, "1", "0"), Arrays.asList(post.get("content"),
                post.get("address"), post.get("lat"), post.get("lng"), post.get("area_uid"), post.get("checkId"), post.get("ischeck")));
    }

    @Test
    public void pagerAdapterTellsItsObserverOfChangedData() {
        int[] changes = {0};
        // The anonymous subclass stubs out every other method, so only the observer hook is
        // exercised. The one-element array lets the lambda count its calls.
        ResearchPagerAdapter pages = new ResearchPagerAdapter() {
            public void destroyItem(View container, int position, Object object) {}
            public void finishUpdate(View container) {}
            public int getCount() { return 0; }
            public Object instantiateItem(View container, int position) { return null; }
            public boolean isViewFromObject(View view, Object object) { return false; }
            public void restoreState(Parcelable state, ClassLoader loader) {}
            public Parcelable saveState() { return null; }
            public void startUpdate(View container) {}
        };
        pages.setDataSetObserver(() -> changes[0]++);
        pages.notifyDataSetChanged();
        assertEquals(1, changes[0]);
    }

    @Test
    public void videoPostSendsTheVideoWithItsThumbnail() throws IOException {
        backend.signIn(ME);
        MomentsActivity moments = Robolectric.setupActivity(MomentsActivity.class);
        ListView list = list(moments);
        newest(list, 2);
        moments.findViewById(R.id.action_bar_right_clickable_textview).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(moments).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File video = picture("clip.mp4");
        // The file holds JPEG data under an mp4 name. The shadow retriever is given a 64×48 frame
        // at time 1 for that path, so a thumbnail comes back without decoding any video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(moments).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        SendVideoShareActivity send = next(moments, SendVideoShareActivity.class);
        ((EditText) send.findViewById(R.id.content)).setText("看视频");
        send.findViewById(R.id.action_bar_right_clickable_textview).performClick();
        // The video post shows up in the feed with one picture entry.
        MomentsItem item = newest(list, 3);
        assertEquals("看视频", item.content);
        assertEquals(1, item.picture.size());
    }

    @Test
    public void albumPagesAUsersPostsAndTheOwnAlbumSetsItsCoverAndStartsAPost() throws IOException {
        for (int i = 0; i < 12; i++) {
            backend.server.addMoment(backend.server.accounts.get(FRIEND), Collections.singletonMap("content", "第" + i + "条"),
                    Collections.emptyMap(), null);
        }
        backend.signIn(ME);
        Intent album = new Intent(RuntimeEnvironment.getApplication(), MyAlbumActivity.class).putExtra("toUserID", FRIEND);
        MyAlbumActivity friend = Robolectric.buildActivity(MyAlbumActivity.class, album).setup().get();
        ListView list = list(friend);
        // The first page fills 11 rows, one more than its posts. Selecting the last row makes the
        // album load the next page.
        Backend.await(() -> list.getAdapter().getCount() == 11);
        list.setSelection(10);
        Backend.await(() -> list.getAdapter().getCount() == 14); // 13 posts: the seed's and the 12

        // The same intent, with toUserID now ME, opens the own album.
        MyAlbumActivity own = Robolectric.buildActivity(MyAlbumActivity.class, album.putExtra("toUserID", ME)).setup().get();
        Backend.await(() -> list(own).getAdapter().getCount() == 2); // the post row
        // Clicking the background asks for a cover. The returned file_path is uploaded, and the
        // test waits until the server account has a cover, then checks Preferences saved the same
        // value.
        own.findViewById(R.id.img_bg).performClick();
        Intent picker = shadowOf(own).getNextStartedActivity();
        shadowOf(own).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("file_path", picture("cover.jpg").getPath()));
        Backend.await(() -> !backend.server.accounts.get(ME).cover.isEmpty());
        assertEquals(backend.server.accounts.get(ME).cover, Preferences.getFriendCover());

        // Clicking the own album's post row must start SendMovingActivity.
        list(own).getAdapter().getView(1, null, list(own)).performClick();
        next(own, SendMovingActivity.class);
    }

    @Test
    public void profileShowsTheUserAndOpensTheirAlbumAndAChat() {
        backend.signIn(ME);
        // FRIEND's profile shows the nickname, passes toUserID to the album, and starts the chat
        // by class name with account set to FRIEND.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("account", FRIEND);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertEquals("昵称：李四", ((TextView) profile.findViewById(R.id.tv_nickname)).getText().toString());
        profile.findViewById(R.id.tv_album).performClick();
        assertEquals(FRIEND, shadowOf(profile).getNextStartedActivity().getStringExtra("toUserID"));
        profile.findViewById(R.id.btn_send_message).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.soltetec.im.session.ChatActivity", chat.getComponent().getClassName());
        assertEquals(FRIEND, chat.getStringExtra("account"));
    }
}
