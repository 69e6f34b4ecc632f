/*
 * Changes the wallet password by proving the old password and answering a security question
 * fetched from the server. onCreate builds the toolbar and views, then calls loadQuestion, which
 * posts to /api/wallet/question and writes the returned question into mMbQuestion. Tapping the
 * submit button runs modifyPwd. modifyPwd requires the old password, new password and answer to be
 * non-empty, then posts them to /api/wallet/resetWalletPassEx. The displayed question text itself
 * is never sent; only the answer is.
 */
package com.soltetec.im.wallet;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.Entity.UserWalletQuestionBean;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.HashMap;
import java.util.Map;

public class ModifyWalletPwdIIActivity extends UI implements View.OnClickListener {
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mMbQuestion;
    private EditText mMbAnswer;

    private Button mBtnModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_wallet_ii);
        NimToolBarOptions options = new NimToolBarOptions();
        options.titleString = "修改密码";
        setToolBar(R.id.toolbar, options);
        initView();

        // This call comes after initView because its callback writes into mMbQuestion, which must
        // already be bound.
        loadQuestion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify:
                modifyPwd();
                break;
        }
    }

    public void initView() {
        mOldPassword = findViewById(R.id.old_password);
        mNewPassword = findViewById(R.id.new_password);
        mMbQuestion = findViewById(R.id.mb_question);
        mMbAnswer = findViewById(R.id.mb_answer);
        mBtnModify = findViewById(R.id.btn_modify);

        // Both password fields only get a numeric keypad. No length rule is applied on this
        // screen, unlike the six-digit check used when setting a password.
        mOldPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        mNewPassword.setInputType(InputType.TYPE_CLASS_NUMBER);

        mBtnModify.setOnClickListener(this);
    }

    private void modifyPwd() {
        String oldPassword = mOldPassword.getText().toString();
        String newPassword = mNewPassword.getText().toString();
        String mbAnswer = mMbAnswer.getText().toString();
        // Fields are checked in order: old password, new password, then answer, and only the first
        // empty one is reported. The question field is not validated.
        if ("".equals(oldPassword)) {
            toast("老密码不可为空~");
        } else if ("".equals(newPassword)) {
            toast("新密码不可为空~");
        } else if ("".equals(mbAnswer)) {
            toast("密码答案不可为空~");
        } else {
            // The form keys are oldpassword, newpassword and answer. No account is included, so
            // the request carries only these fields plus whatever genParams adds.
            final Map<String, String> params = new HashMap<>();
            params.put("oldpassword",oldPassword);
            params.put("newpassword",newPassword);
            params.put("answer",mbAnswer);
            SignUtil.genParams(params);
            PostFormBuilder builder = OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/resetWalletPassEx");
            builder.params(params).build().execute(new JsonCallback<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    // Code 0 shows the server message and closes the screen. Any other code shows
                    // the message and keeps the entered values for another attempt.
                    if (response.getCode() == 0) {
                        toast(response.getMsg());
                        finish();
                    } else {
                        toast(response.getMsg());
                    }
                }
            });
        }
    }

    private void loadQuestion() {
        // The map starts empty, so the request carries only what genParams adds.
        final Map<String, String> params = new HashMap<>();
        SignUtil.genParams(params);
        PostFormBuilder builder = OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/question");
        builder.params(params).build().execute(new JsonCallback<UserWalletQuestionBean>() {
            @Override
            public void onResponse(UserWalletQuestionBean response) {
                if (response.getCode() == 0) {
                    // On success the question is read from response.data. On failure the question
                    // field stays empty, but the user can still submit an answer.
                    mMbQuestion.setText(response.data.question);
                } else {
                    toast(response.getMsg());
                }
            }
        });
    }
}
