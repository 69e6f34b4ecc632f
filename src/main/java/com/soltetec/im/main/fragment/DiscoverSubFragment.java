/*
 * Runs the discover tab. It shows two built-in entries, moments and scan, followed by sites
 * fetched from the server. Built-in entries have type 1 and are matched by their localized name;
 * every other entry opens its url in a web view. A scan result comes back through
 * onActivityResult. Codes of the form imim-type-id open a user profile or a team join screen, web
 * addresses open through ACTION_VIEW, and any other text is shown in a toast. Every reload calls
 * prepareList first, so the built-in entries always stay at the top.
 */
package com.soltetec.im.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Toast;

import com.netease.nim.uikit.business.session.activity.WebViewActivity;
import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.soltetec.im.Entity.DiscoverBean;
import com.soltetec.im.R;
import com.soltetec.im.common.SimpleListView;
import com.soltetec.im.contact.activity.UserProfileActivity;
import com.soltetec.im.main.adapter.DiscoverAdapter;
import com.soltetec.im.moments.MomentsActivity;
import com.soltetec.im.team.activity.AdvancedTeamJoinActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DiscoverSubFragment extends TFragment {

    /**
     * Request code passed to the scanner activity. onActivityResult checks it to pick out scan
     * results from any other result.
     */
    private static final int REQUEST_CODE_SCAN = 0x6F;

    /**
     * Shared with DiscoverAdapter and refilled in place, so the adapter sees each change after
     * notifyDataSetChanged.
     */
    List<DiscoverBean.DataBean> list;

    DiscoverAdapter adapter;

    // 流式列表
    SimpleListView mFlowSlv;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list must exist before prepareList fills it and before initView hands it to the
        // adapter. getDataFromNet runs last because its callback uses the adapter.
        list = new ArrayList<>();
        prepareList();
        initView();
        getDataFromNet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover_sub, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only handles a successful result for this fragment's scan request. A cancelled scan or
        // any other request code is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN) {
            if (data != null && data.getStringExtra("codedContent") != null) {
                String codeUrl = data.getStringExtra("codedContent");

                if (codeUrl.startsWith("imim")) {
                    //格式: imim-类型-id
                    String[] split = codeUrl.split("-");
                    if (split.length > 2 && split[1].equals("user")) {
                        //跳到用户详情
                        UserProfileActivity.start(getContext(), split[2]);
                    } else if (split.length > 2 && split[1].equals("team")) {
                        //跳到群详情
                        AdvancedTeamJoinActivity.start(getContext(), split[2]);
                    }
                } else if (Patterns.WEB_URL.matcher(codeUrl).matches() || URLUtil.isValidUrl(codeUrl)) {
                    // Either check is enough for the text to count as a link: the WEB_URL pattern
                    // or URLUtil.isValidUrl.
                    Uri uri = Uri.parse(codeUrl);
                    if (uri.getScheme() == null) {
                        uri = Uri.parse("http://" + codeUrl);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    // Text that is neither an app code nor a link is shown as it is.
                    Toast.makeText(getContext(), codeUrl, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only redraws the rows; it does not fetch new data.
     */
    public void onCurrent() {
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        mFlowSlv = findView(R.id.flow_slv);
        adapter = new DiscoverAdapter(list, getContext());

        mFlowSlv.setOnLoadListener(new SimpleListView.OnLoadListener() {
            @Override
            public void onLoad(boolean refresh) {

                // Only a refresh triggers a reload. finishLoad(true) is called as soon as the
                // request is queued, not when the response arrives.
                if (refresh) {
                    getDataFromNet();
                    mFlowSlv.finishLoad(true);
                }
            }
        });

        mFlowSlv.setAdapter(adapter);
        mFlowSlv.finishLoad(true);
        mFlowSlv.setRefreshing(true);

        mFlowSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiscoverBean.DataBean data = list.get(position);
                // Both built-in entries are given type 1 in prepareList. A type-1 entry whose name
                // matches neither string does nothing. Entries of any other type open data.url in
                // a web view titled with data.name.
                if (data.type == 1) {

                    if (getString(R.string.friends_loop).equals(data.name)) {
                        startActivity(new Intent(getActivity(), MomentsActivity.class));
                    } else if (getString(R.string.str_scan).equals(data.name)) {
                        Intent intent = new Intent(getContext(), CaptureActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_SCAN);
                    }

                } else {
                    WebViewActivity.start(getContext(), data.name, data.url);
                }
            }
        });

    }

    private void prepareList() {
        list.clear();

        // 朋友圈
        DiscoverBean.DataBean itemFriend = new DiscoverBean.DataBean();
        itemFriend.type = 1;
        itemFriend.name = getString(R.string.friends_loop);
        itemFriend.iconResId = R.drawable.friend_loop;
        list.add(itemFriend);

        // 扫一扫
        DiscoverBean.DataBean itemScan = new DiscoverBean.DataBean();
        itemScan.type = 1;
        itemScan.name = getString(R.string.str_scan);
        itemScan.iconResId = R.drawable.scan;
        list.add(itemScan);
    }

    private void getDataFromNet() {
        Map<String, String> params = new HashMap<String, String>();

        //添加签名参数
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(SignUtil.host() + "/api/discovery/sites")
                .params(params)
                .build()
                .execute(new JsonCallback<DiscoverBean>() {

                    @Override
                    public void onResponse(DiscoverBean response) {
                        // The response can arrive after the fragment has been detached.
                        // prepareList calls getString, which needs an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        // The rebuild resets the list to the two built-in entries and then appends
                        // the server entries. For example, 3 sites give 5 rows. Null or empty data
                        // leaves just the two built-ins.
                        prepareList();
                        if (response.data != null && response.data.size() > 0) {
                            list.addAll(response.data);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Passes the error on to JsonCallback's own handling and leaves the list
                        // unchanged.
                        super.onError(call, e, id);
                    }
                });
    }

}
