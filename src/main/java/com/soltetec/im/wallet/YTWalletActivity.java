/*
 * Shows the wallet balance with recharge and withdraw buttons, plus a short settings list that
 * leads to transaction history and the payment password screen. initView builds the list rows,
 * wires the clicks and fetches the balance. Every return from a launched activity triggers the
 * same fetch, so the shown balance refreshes after a recharge or withdrawal. The balance request
 * also decides whether a payment password exists: code 2 brings up a prompt that either closes
 * this screen or sends the user on to set a password.
 */
package com.soltetec.im.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.soltetec.im.Entity.BalanceBean;
import com.soltetec.im.R;
import com.soltetec.im.main.adapter.SettingsAdapter;
import com.soltetec.im.main.model.SettingTemplate;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class YTWalletActivity extends UI implements View.OnClickListener, SettingsAdapter.SwitchChangeListener {


    /**
     * Row ids that onListItemClick switches on; only rows built with one of these react to taps.
     */
    private static final int TAG_WALLET_BILL = 100;
    private static final int TAG_WALLET_PASSWORD = 101;
    /**
     * 数据
     */
    private List<SettingTemplate> items = new ArrayList<>();
    /**
     * Built over items itself, so a position reported by the ListView indexes straight into items.
     */
    SettingsAdapter adapter;
    ListView listView;
    private TextView mTvMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yt_wallet);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "我的钱包";
        setToolBar(R.id.toolbar, options);
        initView();
    }


    private void initView() {
        mTvMoney = findViewById(R.id.tv_money);
        findViewById(R.id.bt_recharge).setOnClickListener(this);
        findViewById(R.id.bt_withdraw).setOnClickListener(this);
        // Fills items before the adapter and the click listener are given the list.
        initItems();
        listView = findViewById(R.id.settings_listview);
        adapter = new SettingsAdapter(this, this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly into items because no header views are added to this
                // ListView.
                onListItemClick(items.get(position));
            }
        });
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on any return, whatever the requestCode or resultCode, so a cancelled recharge
        // or withdrawal also reloads the balance.
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_recharge:
                Intent intent = new Intent();
                // Type "0" marks recharge and "1" marks withdrawal for the shared
                // WalletChangeNextActivity; both use request code 2, which onActivityResult does
                // not inspect.
                intent.putExtra("type", "0");
                intent.setClass(YTWalletActivity.this, WalletChangeNextActivity.class);
                startActivityForResult(intent, 2);
                break;
            case R.id.bt_withdraw:
                Intent intent2 = new Intent();
                intent2.putExtra("type", "1");
                intent2.setClass(YTWalletActivity.this, WalletChangeNextActivity.class);
                startActivityForResult(intent2, 2);
                break;
        }
    }

    @Override
    public void onSwitchChange(SettingTemplate item, boolean checkState) {

    }

    private void getData() {
        // Paired with hideProgressDialog in both callbacks, so the dialog closes on success, on
        // any response code and on a request error.
        showProgressDialog();
        Map<String, String> params = new HashMap<>();
        SignUtil.genParams(params);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(SignUtil.host() + "/api/wallet/detail").params(params).build().execute(new JsonCallback<BalanceBean>() {
            @Override
            public void onResponse(BalanceBean response) {
                hideProgressDialog();
                // Codes other than 0 and 2 only close the progress dialog and show nothing.
                if (response.getCode() == 0) {
                    mTvMoney.setText("¥" + response.getData().getBalance());
                } else if (response.getCode() == 2) {
                    // code 2: no payment password set yet
                    checkPwd();
                    // The server message is toasted while the password prompt from checkPwd is
                    // already on screen.
                    toast(response.getMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                hideProgressDialog();
                toast("操作失败,请重试");
            }
        });
    }


    /**
     * Both buttons finish this screen. Cancel only closes it, while OK first opens
     * ModifyWalletPwdActivity, so the balance is fetched again only when the wallet is next
     * opened.
     */
    private void checkPwd() {
        EasyAlertDialogHelper.OnDialogActionListener listener = new EasyAlertDialogHelper.OnDialogActionListener() {
            @Override
            public void doCancelAction() {
                finish();
            }

            @Override
            public void doOkAction() {
                startActivity(new Intent(YTWalletActivity.this, ModifyWalletPwdActivity.class));
                finish();
            }
        };
        EasyAlertDialogHelper.createOkCancelDiolag(this, "提示", "还没有设置支付密码,是否设置?", true, listener).show();
    }

    /**
     * 初始化设置项目
     */
    private void initItems() {
        // Clearing first means repeated calls rebuild the same four rows instead of appending
        // more.
        items.clear();
        items.add(SettingTemplate.makeSeperator());
        items.add(new SettingTemplate(TAG_WALLET_BILL, "交易记录"));
        items.add(SettingTemplate.addLine());
        items.add(new SettingTemplate(TAG_WALLET_PASSWORD, "支付密码"));

    }

    private void onListItemClick(SettingTemplate item) {
        // Any row whose id matches neither tag falls through the switch and does nothing.
        if (item != null) {
            switch (item.getId()) {
                case TAG_WALLET_BILL:
                    startActivity(new Intent(this, WalletDetailActivity.class));
                    break;
                case TAG_WALLET_PASSWORD:
                    // The password row opens ModifyWalletPwdIIIActivity, a different screen from
                    // the one checkPwd opens when no password is set.
                    startActivity(new Intent(this, ModifyWalletPwdIIIActivity.class));
                    break;
            }
        }
    }
}
