/*
 * Shows the user's transaction history in a list. onCreate installs an empty adapter, then
 * loadData posts a request that carries only SignUtil's generated parameters to the record
 * endpoint. A reply with code 0 hands its data to the adapter; any other code shows the server's
 * message and leaves the list as it was.
 */
package com.soltetec.im.wallet;

import android.os.Bundle;
import android.widget.ListView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.soltetec.im.Entity.WalletBean;
import com.soltetec.im.R;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 交易记录
 */
public class WalletDetailActivity extends UI {
    private WalletAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleString = "交易记录";
        setToolBar(R.id.toolbar, options);
        // The adapter exists before the request starts, so the callback always has one to update.
        adapter = new WalletAdapter(new ArrayList<>(), this);
        ((ListView) findView(R.id.wallet_listview)).setAdapter(adapter);
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        // The map starts empty, so the request carries only what genParams adds.
        SignUtil.genParams(params);
        OkHttpUtils.post().url(SignUtil.host() + "/api/wallet/record").params(params).build().execute(new JsonCallback<WalletBean>() {
            @Override
            public void onResponse(WalletBean response) {
                if (response.getCode() == 0) {
                    adapter.updateList(response.data);
                } else {
                    toast(response.getMsg());
                }
            }
        });
    }
}
