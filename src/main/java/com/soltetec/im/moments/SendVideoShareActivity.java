/*
 * Screen for publishing a video moment with optional text. start first posts a signed request to
 * the checkmoments endpoint and opens the screen only when the reply code is 0, passing the video
 * and thumbnail paths as extras; otherwise it shows the server message. Once open, the thumbnail
 * preview opens the video player, and the publish action uploads the text, video and thumbnail in
 * one multipart post. A successful upload broadcasts a refresh action and closes the screen; back
 * asks for confirmation before leaving.
 */
package com.soltetec.im.moments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SendVideoShareActivity extends UI implements View.OnClickListener{
    private ImageView mIvVideoThumb;
    private RelativeLayout mRlVideoPlay;
    private EditText mContentEdit;


    private String mVideoPath;
    private String mThumbPath;

    /**
     * The context is used later from the asynchronous callback, so it must still be able to start
     * an activity or show a toast when the reply arrives.
     */
    public static void start(final Context context, final String videoPath, final String thumbPath){

        Map<String, String> params = new HashMap<>();
        SignUtil.genParams(params);
        String url = SignUtil.host() + "/api/user/checkmoments";
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_LONG).show();
                    }
                    @Override
                    public void onResponse(BaseBean bean) {
                        // Code 0 means posting is allowed. Any other code only shows its msg, so
                        // the screen is never opened.
                        if (bean.code == 0) {
                            Intent intent = new Intent();
                            intent.setClass(context, SendVideoShareActivity.class);
                            intent.putExtra("video", videoPath);
                            intent.putExtra("thumb", thumbPath);
                            context.startActivity(intent);
                        }else{
                            Toast.makeText(context, bean.msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_video_share);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "发布动态";
        setToolBar(R.id.toolbar, options);

        // These run after setContentView and setToolBar because all three look up views in the
        // inflated layout. initData also needs mIvVideoThumb, which initCompent sets.
        initActionbar();
        initCompent();
        initData();
    }

    private void initCompent()
    {
        mContentEdit = findViewById(R.id.content);
        mIvVideoThumb = findViewById(R.id.iv_video_thumb);
        mRlVideoPlay = findViewById(R.id.rl_video_play);
        mRlVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mVideoPath is read at click time, so it holds the value initData set from the
                // intent.
                VideoPlayerActivity.start(SendVideoShareActivity.this, mVideoPath);
            }
        });
    }

    private void initData()
    {
        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("video");
        mThumbPath = intent.getStringExtra("thumb");
        // The thumb extra must be present: new File throws NullPointerException on a null path.
        mIvVideoThumb.setImageURI(Uri.fromFile(new File(mThumbPath)));
    }

    private void initActionbar(){
        TextView tv = findView(R.id.action_bar_right_clickable_textview);
        tv.setText("发布");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMoving();
            }
        });
    }

    private void sendMoving() {
        // Both files are checked before any request, so a missing file ends with a toast and no
        // upload.
        final File fVideo = new File(mVideoPath);
        if(fVideo.exists() == false){
            toast("视频文件不存在");
            return;
        }

        final File fThumb = new File(mThumbPath);
        if(fThumb.exists() == false){
            toast("缩略图不存在");
            return;
        }

        final String content = mContentEdit.getText().toString();

        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        SignUtil.genParams(params);
        String url = SignUtil.host() + "/api/friend/addvideo";

        // The dialog is hidden in both callbacks, so it closes after a failure as well as after a
        // reply.
        showProgressDialog();
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .addFile("video", fVideo.getName(), fVideo)
                .addFile("thumb", fThumb.getName(), fThumb)
                .build()
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        hideProgressDialog();

                        // The server message is shown for every reply, but only code 0 broadcasts
                        // and closes.
                        toast(response.msg);
                        if (response.code == 0) {
                            // Sent before finish so any receiver registered for this action string
                            // is told a new moment was posted.
                            sendBroadcast(new Intent("research_refresh_friends_loop_action"));

                            finish();
                        }
                    }
                });
    }

    /**
     * Only clicks from left_layout are handled, and they show the same discard prompt as back.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                showDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    void showDialog(){
        // Cancel leaves the screen as it is, while OK finishes it without uploading anything.
        EasyAlertDialogHelper.createOkCancelDiolag(this, "提示", "要放弃发布吗?", true, new EasyAlertDialogHelper.OnDialogActionListener() {
            @Override
            public void doCancelAction() {

            }

            @Override
            public void doOkAction() {
                finish();
            }
        }).show();
    }
}
