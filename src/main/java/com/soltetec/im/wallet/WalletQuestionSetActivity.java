/*
 * Lets the user pick or type a security question and an answer for the wallet, and sends both to
 * the server. On creation the screen binds its views, then requests the question list. When the
 * list arrives it is kept in mQuestions and one entry is written into the question field at
 * random. Tapping the selector opens a dialog of those questions, and choosing one overwrites the
 * field. The modify button validates both fields and posts them, closing the screen only when the
 * server returns code 0.
 */
package com.soltetec.im.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.Entity.WalletQuestionBean;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletQuestionSetActivity extends UI implements View.OnClickListener {
    private TextView mTvSelectQuestion;
    private EditText mMbAnswer;
    private EditText mMbQuestion;
    private Button mBtnModify;
    /**
     * Null until the list request succeeds; each successful response replaces it whole, and the
     * selector dialog reads it.
     */
    public List<WalletQuestionBean.Question> mQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_question_set);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "设置密保问题";
        setToolBar(R.id.toolbar, options);
        initView();
        // Runs after initView, since the response handler writes into mMbQuestion and needs the
        // field already bound.
        loadQuestion();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_question:
                // the question list may not have been loaded yet
                if (mQuestions == null) {
                    break;
                }
                CustomAlertDialog dialog = new CustomAlertDialog(WalletQuestionSetActivity.this);
                dialog.setTitle("选择问题");
                // Each item's listener captures its own loop variable, so tapping an entry copies
                // that entry's text rather than the last one's.
                for (WalletQuestionBean.Question question : mQuestions) {
                    dialog.addItem(question.question, new CustomAlertDialog.onSeparateItemClickListener() {
                        @Override
                        public void onClick() {
                            mMbQuestion.setText(question.question);
                        }
                    });
                }
                dialog.show();
                break;
            case R.id.btn_modify:
                setQuestion();
                break;
            default:
                break;
        }
    }

    public void initView() {
        mMbQuestion = findViewById(R.id.mb_question);
        mTvSelectQuestion = findViewById(R.id.tv_select_question);
        mMbAnswer = findViewById(R.id.mb_answer);
        mBtnModify = findViewById(R.id.btn_modify);
        mTvSelectQuestion.setOnClickListener(this);
        mBtnModify.setOnClickListener(this);
    }

    /**
     * Checks the question before the answer, so with both fields empty only the question message
     * is shown and no request is sent.
     */
    private void setQuestion() {
        final String question = mMbQuestion.getText().toString();
        final String answer = mMbAnswer.getText().toString();
        if ("".equals(question)) {
            toast("密保问题不可为空~");
        } else if ("".equals(answer)) {
            toast("密保答案不可为空~");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("question", question);
            params.put("answer", answer);
            // Called after every field is put, so the map it receives already holds the question
            // and the answer.
            SignUtil.genParams(params);
            OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/setAnswer").params(params).build().execute(new JsonCallback<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    // On any non-zero code the server message is shown and the screen stays open,
                    // so the user can edit the fields and submit again.
                    if (response.getCode() == 0) {
                        WalletQuestionSetActivity.this.toast(response.getMsg());
                        WalletQuestionSetActivity.this.finish();
                    } else {
                        WalletQuestionSetActivity.this.toast(response.getMsg());
                    }
                }
            });
        }
    }

    private void loadQuestion() {
        Map<String, String> params = new HashMap<>();
        params.put("rand", "1");
        SignUtil.genParams(params);
        OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/questionList").params(params).build().execute(new JsonCallback<WalletQuestionBean>() {
            @Override
            public void onResponse(WalletQuestionBean response) {
                if (response.getCode() != 0) {
                    toast(response.getMsg());
                } else {
                    mQuestions = response.data;
                    // An empty list still gets stored, which leaves the field untouched and makes
                    // the selector dialog open with no items.
                    if (mQuestions.size() > 0) {
                        // preselect a random question
                        int position = (int) (Math.random() * mQuestions.size());
                        String question = mQuestions.get(position).question;
                        mMbQuestion.setText(question);
                    }
                }
            }
        });
    }
}
