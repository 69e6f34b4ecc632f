/*
 * Lets the logged-in user set a six-digit numeric wallet password. onCreate inflates the layout
 * and toolbar before initView, because initView looks up views in that layout, fills the locked
 * account field from Preferences and registers the button. A tap runs modifyPwd, which validates
 * through checkParams and posts the account and password to /api/wallet/resetPass. The screen
 * closes only when the server answers with code 0.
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
import com.soltetec.im.R;
import com.soltetec.im.config.preference.Preferences;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.HashMap;
import java.util.Map;

public class ModifyWalletPwdActivity extends UI implements View.OnClickListener {
    private EditText mAccount;
    private EditText mPassword;
    private Button mBtnModifyPwd;

    public void initView() {
        mAccount=findViewById(R.id.et_account);
        mPassword=findViewById(R.id.et_password);
        mBtnModifyPwd=findViewById(R.id.btn_modify_pwd);

        mBtnModifyPwd.setOnClickListener(this);


        // The account field is locked, so the submitted account is always the stored login
        // account.
        mAccount.setEnabled(false);
        mAccount.setText(Preferences.getAccount());
        // A numeric keypad is requested. setMaxEms sets the field width, while the six-character
        // rule is enforced in checkParams.
        mPassword.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPassword.setMaxEms(6);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button registers this listener, so other view ids fall through
        // unhandled.
        switch (v.getId()) {
            case R.id.btn_modify_pwd:
                modifyPwd();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_wallet_pwd);
        NimToolBarOptions options = new NimToolBarOptions();
        options.titleString = "设置密码";
        setToolBar(R.id.toolbar, options);
        initView();
    }

    private void modifyPwd() {
        String account = mAccount.getText().toString();
        String pwd = mPassword.getText().toString();
        if (checkParams(account,pwd)){
            final Map<String, String> params = new HashMap<>();
            params.put("account",account);
            params.put("password",pwd);
            // genParams runs after both fields are put, so it sees the complete map.
            SignUtil.genParams(params);
            PostFormBuilder builder = OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/resetPass");
            builder.params(params).build().execute(new JsonCallback<BaseBean>() {
                @Override
                public void onResponse(BaseBean response) {
                    // The server message is shown whatever the code, but only code 0 finishes the
                    // activity; on any other code the user stays to retry.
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

    /**
     * Checks run in order and only the first failure is toasted. For example, "12345" fails the
     * length check and returns false, while "123456" passes.
     */
    private boolean checkParams(String phoneNum,String pwd){
        boolean ret=false;
        if (phoneNum.isEmpty()){
            toast("请输入账号");
        }else if (pwd.isEmpty()){
            toast("请输入密码");
        }else if (pwd.length() !=6){
            toast("密码须为6位");
        }else{
            ret=true;
        }
        return ret;
    }
}
