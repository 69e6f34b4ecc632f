/*
 * Shows one user's photo album as a paged list under a header with that user's avatar, name and
 * cover image, and lets the signed-in user replace their own cover. onCreate reads the target user
 * id from the intent, builds the header and adapter, registers for refresh broadcasts and fetches
 * the first page from the userAlbum endpoint. The list's load callback then moves the shared page
 * counter and calls the same fetch again. Each response either replaces mDataList (page 1) or
 * appends to it, and the adapter renders that same list object. A cover change goes from the
 * picker to onActivityResult, then a multipart upload, then Preferences and the header image.
 */
package com.soltetec.im.moments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.media.picker.PickImageHelper;
import com.netease.nim.uikit.common.ui.imageview.WxHeadImageView;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.soltetec.im.DemoCache;
import com.soltetec.im.R;
import com.soltetec.im.common.FunUtils;
import com.soltetec.im.common.SimpleListView;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.contact.activity.UserProfileActivity;
import com.soltetec.im.moments.Entity.CoverBean;
import com.soltetec.im.moments.Entity.MomentsBean;
import com.soltetec.im.moments.Entity.MomentsItem;
import com.soltetec.im.moments.adapter.MyAlbumAdpater;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyAlbumActivity extends UI implements View.OnClickListener,AbsListView.RecyclerListener {
    /**
     * Request code that ties the cover picker launched in onClick to its result in
     * onActivityResult.
     */
    private final static int PICK_HEADER_BG_REQUEST = 0x101;

    private DisplayMetrics mMetric;
    private ImageView mHeaderBg;
    Context mContext;
    /**
     * Account id of the album owner, read from the toUserID extra. It is sent as fuid or uid, and
     * compared with the signed-in account to decide whether the cover can be edited.
     */
    private String mToUserID;
    /**
     * One-based page number shared by the load callback, the broadcast receiver and the error
     * path. getLoopData reads it when building the request, so it must be set before that call.
     */
    private int page = 1;
    private SimpleListView mSimpleListView;
    /**
     * The adapter is given this list object itself. It is mutated in place and followed by
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private List<MomentsItem> mDataList = new ArrayList<>();
    private MyAlbumAdpater mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myalbum_view);
        mContext = this;
        mToUserID = getIntent().getStringExtra("toUserID");

        mMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mMetric);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = getString(R.string.str_album);
        setToolBar(R.id.toolbar, options);

        initCompent();
        registerReceiver();
        getLoopData();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("research_action_refresh_weibo_count");
        intentFilter.addAction("research_action_collection_weibo");
        intentFilter.addAction("research_action_linke_weibo");
        intentFilter.addAction("research_refresh_friends_loop_action");
        FunUtils.registerOwnReceiver(this, broadcaset, intentFilter);
    }

    private void initCompent(){
        mSimpleListView = findViewById(R.id.slv_moments);
        mSimpleListView.setOnLoadListener(new SimpleListView.OnLoadListener() {
            @Override
            public void onLoad(boolean reLoad) {
                // A reload resets to the first page, whose response clears the old items. A
                // load-more bumps the page so its items are appended.
                if (reLoad) {
                    page = 1;
                    getLoopData();
                } else {
                    page++;
                    getLoopData();
                }
            }
        });
        ListView mListView = mSimpleListView.getListView();
        mListView.setDivider(null);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
        mListView.setHeaderDividersEnabled(false);
        mListView.setRecyclerListener(this);

        View mSearchHeader = LayoutInflater.from(this).inflate(R.layout.friends_loop_header, null);
        WxHeadImageView mHeaderIcon = mSearchHeader.findViewById(R.id.header_icon);
        mHeaderIcon.loadBuddyAvatar(mToUserID);
        mHeaderIcon.setOnClickListener(this);

        mHeaderBg = mSearchHeader.findViewById(R.id.img_bg);
        RelativeLayout.LayoutParams headerViewParams =  (RelativeLayout.LayoutParams)mHeaderBg.getLayoutParams();
        // The cover height is 0.7 of the screen width, so a 1080 px wide screen gives 756 px. This
        // is the same ratio as the 1080x756 crop requested in onClick.
        headerViewParams.height = (int)(mMetric.widthPixels * 0.7);
        mHeaderBg.setLayoutParams(headerViewParams);

        // Only on the signed-in user's own album is the cover clickable, and its URL is read from
        // Preferences, which uploadHeaderBg keeps current. Other users' covers are fetched from
        // the server.
        if(mToUserID != null && mToUserID.equals(DemoCache.getAccount())){
            mHeaderBg.setOnClickListener(this);
            String cover = Preferences.getFriendCover();
            if(cover != null && !cover.equals("")){
                Glide.with(mContext).load(cover).into(mHeaderBg);
            }
        }else{
            getCover();
        }

        TextView mUserNameText = mSearchHeader.findViewById(R.id.login_user_name);
        mUserNameText.setText(UserInfoHelper.getUserName(mToUserID));

        mListView.addHeaderView(mSearchHeader);

        // The adapter receives the handler so its rows can post MSG_POST back to this activity.
        mAdapter = new MyAlbumAdpater(mContext,mDataList,handler,mMetric,mToUserID);
        mListView.setAdapter(mAdapter);
    }
    @Override
    public void onMovedToScrapHeap(View view) {}

    /**
     * MSG_POST messages from the adapter lead to SendMovingActivity.start, which checks with the
     * server before opening the editor. Other message codes are ignored.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyAlbumAdpater.MSG_POST:
                    //发布朋友圈动态
                    SendMovingActivity.start(mContext);
                    break;
                default:
                    break;
            }
        }};

    /**
     * Of the four registered actions, only the refresh action is acted on. SendMovingActivity
     * broadcasts it after a successful post, so the album reloads from page 1.
     */
    private BroadcastReceiver broadcaset = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("research_refresh_friends_loop_action".equals(action)) {
                page = 1;
                getLoopData();
            }
        }
    };

    @Override
    protected void onDestroy() {
        if(broadcaset != null){
            unregisterReceiver(broadcaset);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_bg:
                PickImageHelper.PickImageOption option = new PickImageHelper.PickImageOption();
                option.titleResId = R.string.set_frined_image;
                option.crop = true;
                option.multiSelect = false;
                // A 1080x756 crop output has the header's 0.7 height-to-width ratio.
                option.cropOutputImageWidth = 1080;
                option.cropOutputImageHeight = 756;
                PickImageHelper.pickImage(this, PICK_HEADER_BG_REQUEST, option);
                break;
            case R.id.header_icon:
                UserProfileActivity.start(mContext,mToUserID);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored. The picker returns the chosen file's path in the file_path
        // extra.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case PICK_HEADER_BG_REQUEST:
                    String sourcePath = data.getStringExtra("file_path");
                    uploadHeaderBg(sourcePath);
                    break;
            }
        }
    }

    private void getLoopData(){
        // Both callbacks below hide this dialog again.
        showProgressDialog();
        Map<String,String> params = new HashMap<>();
        params.put("fuid",mToUserID);
        params.put("page",String.valueOf(page));
        // genParams is called after every field is put and its return value is unused, so anything
        // it contributes goes into this same map before it is posted.
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(SignUtil.host() + "/api/friend/userAlbum")
                .params(params)
                .build()
                .execute(new JsonCallback<MomentsBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgressDialog();
                        // Undoes the increment of a failed load-more so the next attempt asks for
                        // the same page. For example, page 3 fails and drops to 2, then the next
                        // load-more requests 3 again. Page 1 stays at 1.
                        if (page > 1) {
                            page--;
                        }
                        mSimpleListView.finishLoad(true);
                    }

                    @Override
                    public void onResponse(MomentsBean bean) {
                        hideProgressDialog();
                        // A nonzero code shows a toast and ends loading without touching the list,
                        // so the items already shown remain.
                        if(bean.code != 0){
                            toast("暂无数据");
                            mSimpleListView.finishLoad(true);
                        }else{
                            if(page == 1){
                                mDataList.clear();
                            }
                            // finishLoad gets false when items arrived and true when the page came
                            // back empty.
                            if(bean.data != null && bean.data.size()>0){
                                mDataList.addAll(bean.data);
                                mAdapter.notifyDataSetChanged();
                                mSimpleListView.finishLoad(false);
                            }else{
                                // Notifies even when nothing was added, because a first-page
                                // response has just cleared the list.
                                mAdapter.notifyDataSetChanged();
                                mSimpleListView.finishLoad(true);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches another user's cover. It is applied only on code 0 with a non-empty URL,
     * center-cropped, with head_img shown while it loads. Errors go to JsonCallback's own
     * handling.
     */
    private void getCover() {
        Map<String,String> params = new HashMap<>();
        params.put("uid",mToUserID);
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(SignUtil.host() + "/api/friend/getUser")
                .params(params)
                .build()
                .execute(new JsonCallback<CoverBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                    }

                    @Override
                    public void onResponse(CoverBean bean) {
                        if(bean.code == 0 && !"".equals(bean.data.cover)){
                            Glide.with(MyAlbumActivity.this).load(bean.data.cover).apply(new RequestOptions().centerCrop().placeholder(R.drawable.head_img)).into(mHeaderBg);
                        }
                    }
                });
    }

    private void uploadHeaderBg(String sourcePath) {
        // A missing file returns before the dialog is shown, so nothing is sent.
        File file = new File(sourcePath);
        if (!file.exists()) {
            return;
        }
        showProgressDialog();
        Map<String,String> params = new HashMap<>();
        // The form holds only the signing parameters. The image travels as a multipart part named
        // image with the file's own name.
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(SignUtil.host() + "/api/friend/setcover")
                .params(params)
                .addFile("image", file.getName(), file)
                .build()
                .execute(new JsonCallback<CoverBean>() {
                    @Override
                    public void onResponse(CoverBean bean) {
                        hideProgressDialog();
                        if(bean.code == 0){
                            // Stores the new URL so that the next opening of the user's own album
                            // loads it from Preferences in initCompent without a network call.
                            Preferences.setFriendCover(bean.data.cover);
                            Glide.with(MyAlbumActivity.this).load(bean.data.cover).into(mHeaderBg);
                        }else{
                            toast("设置失败");
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        super.onError(call, e, id);
                        hideProgressDialog();
                        toast("设置失败");
                    }
                });
    }
}
