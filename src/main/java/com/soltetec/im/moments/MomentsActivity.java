/*
 * Shows a paged feed of moments in a SimpleListView under a header with the user's avatar, name
 * and a cover sized to the screen width. getLoopData posts the current page number to the
 * friendsLoop endpoint; page 1 replaces the list and later pages are appended. The list is shared
 * with MyAlbumAdpater, which is only notified of changes. The post action offers a picture post or
 * a gallery video; for a video, onActivityResult saves one frame as a thumbnail and hands both
 * paths to SendVideoShareActivity.
 */
package com.soltetec.im.moments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.imageview.WxHeadImageView;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.soltetec.im.DemoCache;
import com.soltetec.im.R;
import com.soltetec.im.common.FunUtils;
import com.soltetec.im.common.SimpleListView;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.moments.Entity.MomentsBean;
import com.soltetec.im.moments.Entity.MomentsItem;
import com.soltetec.im.moments.adapter.MyAlbumAdpater;
import com.soltetec.im.moments.global.FeatureFunction;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 朋友圈：自己和好友的动态，分页；头部是自己的封面和头像（点头像进自己的相册）；发布图片或视频动态
 */
public class MomentsActivity extends UI {
    /**
     * Request code for the gallery video pick, matched in onActivityResult.
     */
    private static final int REQUEST_VIDEO = 0x102;

    private SimpleListView mSimpleListView;
    private final List<MomentsItem> mDataList = new ArrayList<>();
    private MyAlbumAdpater mAdapter;
    /**
     * Page number sent to the server; 1 is the first page and makes the next response replace the
     * list.
     */
    private int page = 1;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSimpleListView.setRefreshing(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myalbum_view);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.friends_loop;
        setToolBar(R.id.toolbar, options);
        TextView post = findView(R.id.action_bar_right_clickable_textview);
        post.setText(R.string.moments_post);
        post.setOnClickListener(v -> choosePost());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final String me = DemoCache.getAccount();
        View header = LayoutInflater.from(this).inflate(R.layout.friends_loop_header, null);
        WxHeadImageView headerIcon = header.findViewById(R.id.header_icon);
        headerIcon.loadBuddyAvatar(me);
        // Tapping your own avatar opens MyAlbumActivity with toUserID set to the current account.
        headerIcon.setOnClickListener(v -> startActivity(new Intent(this, MyAlbumActivity.class).putExtra("toUserID", me)));
        // The cover's height is set to 70% of the screen width, for example 756px on a 1080px-wide
        // screen. The cast requires the cover's parent in the header layout to be a
        // RelativeLayout.
        ImageView cover = header.findViewById(R.id.img_bg);
        ((RelativeLayout.LayoutParams) cover.getLayoutParams()).height = (int) (metrics.widthPixels * 0.7);
        // The saved cover is loaded only when a non-empty URL is stored; otherwise the layout's
        // own image stays.
        if (Preferences.getFriendCover() != null && !Preferences.getFriendCover().isEmpty()) {
            Glide.with(this).load(Preferences.getFriendCover()).into(cover);
        }
        ((TextView) header.findViewById(R.id.login_user_name)).setText(UserInfoHelper.getUserName(me));

        mSimpleListView = findView(R.id.slv_moments);
        mSimpleListView.setOnLoadListener(refresh -> {
            // A refresh goes back to page 1, and a load-more asks for the next page (3 after 2).
            // The counter changes before the request is sent.
            page = refresh ? 1 : page + 1;
            getLoopData();
        });
        ListView listView = mSimpleListView.getListView();
        listView.setDivider(null);
        // The header is added before setAdapter, which older Android versions require, and it
        // takes list position 0 ahead of the adapter's rows.
        listView.addHeaderView(header);
        // A null handler and a null toUserId make the adapter treat this as another user's album,
        // so no post row is added and adapter positions map straight onto mDataList.
        mAdapter = new MyAlbumAdpater(this, mDataList, null, metrics, null);
        listView.setAdapter(mAdapter);

        // The action string must match the one the refresh broadcast is sent with; onDestroy
        // unregisters this receiver.
        IntentFilter filter = new IntentFilter("research_refresh_friends_loop_action");
        FunUtils.registerOwnReceiver(this, refreshReceiver, filter);
        // Loads the first page straight away, since page starts at 1.
        getLoopData();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void choosePost() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setTitle(getString(R.string.moments_post));
        dialog.addItem(getString(R.string.moments_post_picture), () -> SendMovingActivity.start(this));
        // The video choice opens the system picker for external videos, and the result returns
        // through onActivityResult under REQUEST_VIDEO.
        dialog.addItem(getString(R.string.moments_post_video), () ->
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_VIDEO));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for a successful pick that carries a Uri; a cancelled pick does nothing.
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String video = videoPath(data.getData());
            Bitmap frame = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Any exception while reading the video leaves frame null, so the user is told the
            // thumbnail failed and nothing is posted.
            try {
                retriever.setDataSource(video);
                frame = retriever.getFrameAtTime();
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (frame == null) {
                toast(getString(R.string.video_thumb_failed));
                return;
            }
            // The current time in milliseconds goes into the file name so that successive picks
            // get different names; saveTempBitmap returns the path it wrote.
            String thumb = FeatureFunction.saveTempBitmap(frame, "thumb" + System.currentTimeMillis() + ".jpg");
            SendVideoShareActivity.start(this, video, thumb);
        }
    }

    /** 选中的视频在设备上的文件路径 */
    private String videoPath(Uri uri) {
        // file: Uris already carry the path; other Uris are looked up through the DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // try-with-resources closes the cursor; a null cursor or an empty result gives null.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void getLoopData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(SignUtil.host() + "/api/friend/friendsLoop")
                .params(params)
                .build()
                .execute(new JsonCallback<MomentsBean>() {
                    @Override
                    public void onResponse(MomentsBean bean) {
                        // A non-zero code is a server error: its msg is shown and the current list
                        // is left as it is.
                        if (bean.code != 0) {
                            toast(bean.msg);
                            mSimpleListView.finishLoad(true);
                            return;
                        }
                        // Page 1 replaces the list; later pages are appended.
                        if (page == 1) {
                            mDataList.clear();
                        }
                        if (bean.data != null) {
                            mDataList.addAll(bean.data);
                        }
                        mAdapter.notifyDataSetChanged();
                        // finishLoad gets true when this page came back null or empty and false
                        // when items arrived.
                        mSimpleListView.finishLoad(bean.data == null || bean.data.isEmpty());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        // A network failure ends loading with false and keeps the items already
                        // shown.
                        mSimpleListView.finishLoad(false);
                    }
                });
    }
}
