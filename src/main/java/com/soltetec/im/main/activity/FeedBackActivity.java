/*
 * Collects feedback text and a contact detail, requires both to be filled, and posts them as
 * signed parameters to the feedback endpoint. The server's message is always shown, and the screen
 * closes only when the returned code is 0.
 */
package com.soltetec.im.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.DemoCache;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FeedBackActivity extends UI {



    private EditText et_feedback_content;
    private EditText et_feedback_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.feedback_title;
        setToolBar(R.id.toolbar, options);
        et_feedback_content = findViewById(R.id.et_feedback_content);
        et_feedback_contact = findViewById(R.id.et_feedback_contact);
        Button feedback_commit = findViewById(R.id.feedback_commit);
        feedback_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestFeedBack();
            }
        });
    }

    public void requestFeedBack() {
        DemoCache.getAccount();
        String content = et_feedback_content.getText().toString();
        String contact = et_feedback_contact.getText().toString();
        // isEmpty only rejects zero-length text, so input made only of spaces passes both checks.
        if (content.isEmpty()) {
            toast("请输入反馈的内容！");
            return;
        }
        if (contact.isEmpty()) {
            toast("请输入您的联系方式！");
            return;
        }

        Map<String, String> paramshelper = new HashMap<>();
        paramshelper.put("content", content);
        paramshelper.put("contact", contact);
        SignUtil.genParams(paramshelper);

        // Shown only after both checks pass, and hidden again in both callbacks.
        showProgressDialog();
        OkHttpUtils.post().url(SignUtil.host() + "/api/other/feedback").params(paramshelper).build().execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // This override does not call super, so JsonCallback's own error handling is
                // skipped; the only effect is hiding the dialog.
                hideProgressDialog();
            }

            @Override
            public void onResponse(BaseBean response) {
                hideProgressDialog();
                // The message is shown for success and failure alike; on a nonzero code the screen
                // stays open so the user can try again.
                toast(response.msg);
                if (response.code == 0) {
                    finish();
                }
            }
        });
    }
}
