/*
 * Shows a list of customer-service contacts loaded from the server, and tapping one opens a
 * one-to-one chat with that contact's uid. The adapter and the network callback share the same
 * list object. findViews must run before getDataFromNet, so the adapter already exists when the
 * response calls notifyDataSetChanged.
 */
package com.soltetec.im.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.soltetec.im.Entity.CustomerServiceBean;
import com.soltetec.im.R;
import com.soltetec.im.main.adapter.CustomerServiceAdapter;
import com.soltetec.im.session.SessionHelper;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Call;

public class CustomerServiceActivity extends UI {

    private ListView listView;
    private CustomerServiceAdapter adapter;
    /**
     * The adapter is given this exact instance and the callback adds to it, so it must never be
     * reassigned or the adapter would stop seeing updates.
     */
    private List<CustomerServiceBean.DataBean> customerServiceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customerservice);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.customerservice_title;
        setToolBar(R.id.toolbar, options);
        findViews();
        getDataFromNet();
    }

    private void findViews() {

        adapter = new CustomerServiceAdapter(this, R.layout.customer_service_item, customerServiceList);
        listView = findView(R.id.contact_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //跳到点对点聊天界面
                CustomerServiceBean.DataBean dataBean = customerServiceList.get(position);
                SessionHelper.startP2PSession(CustomerServiceActivity.this, dataBean.uid);
            }
        });

        // Adds an overscroll bounce effect to the list.
        OverScrollDecoratorHelper.setUpOverScroll(listView);
    }

    private void getDataFromNet() {

        String urlStr = SignUtil.host() + "/api/other/customerservice";
        Map<String, String> params = new HashMap<>();
        // No fields are added, so the request carries only what genParams puts into the empty map.
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(urlStr)
                .params(params)
                .build()
                .execute(new JsonCallback<CustomerServiceBean>() {

                    @Override
                    public void onResponse(CustomerServiceBean response) {
                        // A null or empty data field leaves the list as it is. Because addAll
                        // appends rather than replaces, the list is only correct because this
                        // request runs once per onCreate.
                        if (response.data != null && response.data.size() > 0) {
                            customerServiceList.addAll(response.data);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the list stays empty, and no message is shown beyond what the
                        // base class does.
                        super.onError(call, e, id);
                    }
                });

    }
}
