/*
 * Lets a signed-in user change their password. The three fields are read when the button is
 * pressed, checked locally, then posted as signed parameters to the modifyPass endpoint. On
 * success the user is logged out of both the app and the messaging SDK and the screen closes; on
 * failure the server's message is shown and the screen stays open. A progress dialog covers the
 * request and is hidden on both the response path and the error path.
 */
package com.soltetec.im.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 修改密码界面
 */
public class ChangePwdActivity extends UI implements View.OnClickListener {

    private EditText mEtPwdOld;
    private EditText mEtPwdNew;
    private EditText mEtPwdNew2;
    private Button mBtnModifyPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_pwd);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "修改密码";
        setToolBar(R.id.toolbar, options);

        initView();

    }

    private void initView() {
        mEtPwdOld = findViewById(R.id.et_pwd_old);
        mEtPwdNew = findViewById(R.id.et_pwd_new);
        mEtPwdNew2 = findViewById(R.id.et_pwd_new2);

        mBtnModifyPwd = findViewById(R.id.btn_modify_pwd);
        // Only this button is wired to the activity's listener, and onClick dispatches by view id.
        mBtnModifyPwd.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //完成
            case R.id.btn_modify_pwd:
                commit();
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in field order and stop at the first failure, so the user only ever sees one
     * toast. For example, an empty old password hides any problem with the new ones.
     */
    private void commit() {
        final String pwdOld = mEtPwdOld.getText().toString();
        final String pwdNew = mEtPwdNew.getText().toString();
        final String pwdNew2 = mEtPwdNew2.getText().toString();

        if (TextUtils.isEmpty(pwdOld)) {
            toast("请输入原密码");
            return;
        }

        if (TextUtils.isEmpty(pwdNew)) {
            toast("请输入新密码");
            return;
        }

        if (TextUtils.isEmpty(pwdNew2)) {
            toast("请确认新密码");
            return;
        }
        // The comparison is exact and case-sensitive, so "abc" and "abc " are rejected as
        // different.
        if (!pwdNew.equals(pwdNew2)) {
            toast("两次密码输入不一致");
            return;
        }

        // The dialog is shown only after every check has passed, so none of the early returns can
        // leave it open.
        showProgressDialog();
        String urlStr = SignUtil.host() + "/api/user/modifyPass";
        Map<String, String> params = new HashMap<>();
        params.put("oldpass", pwdOld);
        params.put("newpass", pwdNew);
        params.put("renewpass", pwdNew2);
        // Runs only after every field is in the map, so whatever it adds is based on the full set
        // of parameters.
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(urlStr)
                .params(params)
                .build()
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onResponse(BaseBean response) {
                        hideProgressDialog();
                        // A code of 0 means success; the server's message is shown on both
                        // branches.
                        if (response.getCode() == 0) {
                            toast(response.getMsg());
                            // Logs out at app level first, then closes this screen, then ends the
                            // SDK session, because the old credentials are no longer valid.
                            MainActivity.logout(ChangePwdActivity.this, false);
                            finish();
                            NIMClient.getService(AuthService.class).logout();
                        } else {
                            toast(response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The base class handles the failure itself; hiding the dialog keeps the
                        // screen usable after it.
                        super.onError(call, e, id);
                        hideProgressDialog();
                    }
                });

    }



}
