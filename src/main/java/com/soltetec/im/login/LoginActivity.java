/*
 * Entry screen. When an account and a token are already saved it goes straight on; otherwise it
 * collects an account and password and posts them to the login endpoint. A successful reply's
 * accid and token are saved and passed to enterMain, which logs in to IM, fetches likes and
 * replaces this activity with MainActivity.
 */
package com.soltetec.im.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.soltetec.im.Entity.LoginBean;
import com.soltetec.im.R;
import com.soltetec.im.common.LikeUtil;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.main.activity.ForgotPwdActivity;
import com.soltetec.im.main.activity.MainActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 登录界面：未登录时的启动界面，已登录时直接进入主界面
 */
public class LoginActivity extends UI {

    private EditText mEtAccount;
    private EditText mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values must be present, and logout clears both. Returning before setContentView is
        // fine, because enterMain finishes the activity.
        if (Preferences.getAccount() != null && Preferences.getUserToken() != null) {
            enterMain(Preferences.getAccount(), Preferences.getUserToken());
            return;
        }
        setContentView(R.layout.activity_login);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.login;
        setToolBar(R.id.toolbar, options);
        toolbar.setNavigationIcon(null);
        mEtAccount = findView(R.id.et_account);
        mEtPassword = findView(R.id.et_password);
        findView(R.id.btn_login).setOnClickListener(v -> login());
        findView(R.id.tv_forgot_pwd).setOnClickListener(v -> startActivity(new Intent(this, ForgotPwdActivity.class)));
    }

    private void login() {
        // The account is trimmed, but the password is sent exactly as typed.
        final String account = mEtAccount.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        if (account.isEmpty() || password.isEmpty()) {
            toast("请输入账号和密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        SignUtil.genParams(params);
        showProgressDialog();
        OkHttpUtils.post().url(SignUtil.host() + "/api/user/login").params(params).build().execute(new JsonCallback<LoginBean>() {
            @Override
            public void onResponse(LoginBean response) {
                hideProgressDialog();
                // Code 0 means success; any other code shows the server's message.
                if (response.getCode() == 0) {
                    // Saved before enterMain so the next launch takes the shortcut in onCreate.
                    Preferences.saveUserAccount(response.data.accid);
                    Preferences.saveUserToken(response.data.token);
                    enterMain(response.data.accid, response.data.token);
                } else {
                    toast(response.getMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                super.onError(call, e, id);
                // The dialog is hidden on failure too; otherwise it would stay up.
                hideProgressDialog();
                toast("登录失败，请检查网络");
            }
        });
    }

    private void enterMain(String account, String token) {
        // The IM login is only started here; its result is not awaited before MainActivity opens.
        NIMClient.getService(AuthService.class).login(account, token);
        new LikeUtil().getLikeFromServer();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish();
    }
}
