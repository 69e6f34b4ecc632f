/*
 * Lets the user top up or withdraw. onCreate fixes the mode from the intent and titles the screen
 * to match. commit() checks that both fields are filled, then posts type, amount and password,
 * signed by SignUtil, to the wallet change endpoint. A progress dialog stays up from the post
 * until either callback runs. A reply with code 0 returns RESULT_OK to the caller and closes the
 * screen; any other code, or a failed call, leaves the form open for another try.
 */
package com.soltetec.im.wallet;

import android.os.Bundle;
import android.widget.EditText;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.soltetec.im.Entity.BalanceBean;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 充值（type "0"）或提现（type "1"）：金额和支付密码交给服务器，由服务器验证
 */
public class WalletChangeNextActivity extends UI {
    private String type;
    private EditText mEtAmount;
    private EditText mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_change_next);
        // Anything but the exact string "0" becomes "1", a missing extra included: for example "2"
        // or null both select withdrawal.
        type = "0".equals(getIntent().getStringExtra("type")) ? "0" : "1";
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "0".equals(type) ? "充值" : "提现";
        setToolBar(R.id.toolbar, options);
        mEtAmount = findView(R.id.et_amount);
        mEtPassword = findView(R.id.et_password);
        findViewById(R.id.btn_commit).setOnClickListener(v -> commit());
    }

    private void commit() {
        String amount = mEtAmount.getText().toString();
        String password = mEtPassword.getText().toString();
        // Only empty input is rejected here, so text such as "abc" is still posted as the amount.
        if (amount.isEmpty()) {
            toast("请输入金额");
        } else if (password.isEmpty()) {
            toast("请输入支付密码");
        } else {
            showProgressDialog();
            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            params.put("amount", amount);
            params.put("password", password);
            SignUtil.genParams(params);
            OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/change").params(params).build().execute(new JsonCallback<BalanceBean>() {
                @Override
                public void onResponse(BalanceBean response) {
                    hideProgressDialog();
                    toast(response.getMsg());
                    // The server's message is shown for every reply, whether the code says success
                    // or not.
                    if (response.getCode() == 0) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    hideProgressDialog();
                    toast("操作失败,请重试");
                }
            });
        }
    }
}
