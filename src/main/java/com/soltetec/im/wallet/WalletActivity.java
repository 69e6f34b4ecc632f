/*
 * Shows the wallet balance and routes to recharge, withdraw, detail, security-question and
 * password screens. initView registers the clicks and calls getData, which loads the balance. Only
 * after a code 0 balance reply does checkQuestion run, so the payment-password check always comes
 * before the security-question check. Either check can prompt the user, and both the cancel and
 * the confirm choice close this activity. Recharge and withdraw are opened for a result, and
 * onActivityResult reloads the balance.
 */
package com.soltetec.im.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.Entity.BalanceBean;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WalletActivity extends UI implements View.OnClickListener{
    private TextView mTvMoney;
    private Button mBtTixian;
    private TextView mTvMibao,mTvXiugai;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "我的钱包";
        setToolBar(R.id.toolbar, options);

        // The toolbar must be set first, because initActionbar looks up the right-hand text view
        // that setToolBar provides.
        initActionbar();
        initView();
    }

    private void initView(){
        mTvMoney = findViewById(R.id.tv_money);
        mBtTixian = findViewById(R.id.bt_withdraw);
        mBtTixian.setOnClickListener(this);
        findViewById(R.id.bt_recharge).setOnClickListener(this);
        mTvMibao = findViewById(R.id.tv_mibao);
        mTvMibao.setOnClickListener(this);
        mTvXiugai = findViewById(R.id.tv_xiugai);
        mTvXiugai.setOnClickListener(this);
        // The balance request starts as soon as the views exist, so the callbacks can write into
        // mTvMoney.
        getData();
    }

    private void initActionbar() {
        // The toolbar's right-hand text becomes a link to the transaction detail list.
        TextView toolbarView = findView(R.id.action_bar_right_clickable_textview);
        toolbarView.setText("零钱明细");
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, WalletDetailActivity.class));
            }
        });
    }
    /**
     * Only calls super, so coming back from screens opened with plain startActivity does not
     * reload the balance.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Loads the balance and decides which setup prompt to show: code 0 shows the balance and
     * checks the question, and code 2 prompts for a payment password. Any other code, and any
     * network error, only hides the dialog.
     */
    private void getData() {
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        // Unlike SignActivity, no user_id is put here; the map holds only what SignUtil.genParams
        // adds.
        SignUtil.genParams(params);
        OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/detail").params(params).build().execute(new JsonCallback<BalanceBean>() {
            @Override
            public void onError(final Call call, Exception e, int id) {
                hideProgressDialog();
            }

            @Override
            public void onResponse(BalanceBean response) {
                hideProgressDialog();
                if (response.getCode() == 0) {
                    // The balance is shown as returned, prefixed with the yuan sign, with no
                    // further formatting.
                    mTvMoney.setText("¥"+response.getData().getBalance());

                    checkQuestion();

                } else if (response.getCode() == 2) {

                    // On code 2 the password prompt and the server's toast are both shown; no
                    // balance is set.
                    checkPwd();

                    toast(response.getMsg());


                }
            }
        });
    }

    /**
     * Asks the user to set a payment password; neither answer returns to this screen, because both
     * finish it.
     */
    void checkPwd() {
        EasyAlertDialogHelper.createOkCancelDiolag(WalletActivity.this, "提示", "还没有设置支付密码,是否设置?", true, new EasyAlertDialogHelper.OnDialogActionListener() {

            @Override
            public void doCancelAction() {
                WalletActivity.this.finish();
            }

            @Override
            public void doOkAction() {
                startActivity(new Intent(WalletActivity.this, ModifyWalletPwdActivity.class));
                WalletActivity.this.finish();
            }
        }).show();
    }



    /**
     * Asks the server whether a security question exists, without a progress dialog, and prompts
     * to set one when the reply code is 1.
     */
    void checkQuestion(){
        //獲取密保數據

        Map<String, String> params = new HashMap<>();
        SignUtil.genParams(params);
        OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/question").params(params).build().execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(final Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(BaseBean response) {
                // Only code 1 prompts; every other code leaves the wallet open with no message.
                if (response.getCode() == 1) {
                    EasyAlertDialogHelper.createOkCancelDiolag(WalletActivity.this, "提示", "还没有设置密保问题,是否设置?", true, new EasyAlertDialogHelper.OnDialogActionListener() {

                        @Override
                        public void doCancelAction() {
                            WalletActivity.this.finish();
                        }

                        @Override
                        public void doOkAction() {
                            startActivity(new Intent(WalletActivity.this,WalletQuestionSetActivity.class));
                            WalletActivity.this.finish();
                        }
                    }).show();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Withdraw and recharge open the same screen, told apart by the type extra: "1" for
            // withdraw, "0" for recharge.
            case R.id.bt_withdraw: {//提現
                Intent intent = new Intent(WalletActivity.this, WalletChangeNextActivity.class).putExtra("type", "1");
                // Request code 2 is not checked in onActivityResult; any returning result triggers
                // a reload.
                startActivityForResult(intent, 2);
            }
            break;
            case R.id.bt_recharge: {//充值

                Intent intent = new Intent(WalletActivity.this, WalletChangeNextActivity.class).putExtra("type", "0");
                startActivityForResult(intent, 2);
            }

            break;
            case R.id.tv_mibao: {

                // These two screens are opened without a result, so the balance is not reloaded
                // when they close.
                startActivity(new Intent(WalletActivity.this, WalletQuestionSetActivity.class));
            }
            break;
            case R.id.tv_xiugai: {
                startActivity(new Intent(WalletActivity.this, ModifyWalletPwdIIActivity.class));
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getData();
    }

}
