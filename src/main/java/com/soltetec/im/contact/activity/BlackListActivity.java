/*
 * Shows the IM friend service's blacklist in a ListView, each row with the default avatar, the
 * user's name and a remove button. The list is read once in onCreate and handed to an
 * ArrayAdapter. Removing a row calls the service and then drops the account from the adapter, and
 * the empty view appears when no rows remain.
 */
package com.soltetec.im.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.friend.FriendService;
import com.soltetec.im.DemoCache;
import com.soltetec.im.R;

/**
 * 黑名单：列出拉黑的账号，可逐个移出
 */
public class BlackListActivity extends UI {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BlackListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.black_list;
        setToolBar(R.id.toolbar, options);

        // The blacklist is fetched only here, so accounts blocked elsewhere while this screen is
        // open appear only after it is reopened.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.black_list_item,
                NIMClient.getService(FriendService.class).getBlackList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row may be passed in, so every label and the click listener are set
                // again on each call.
                View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.black_list_item, parent, false);
                final String account = getItem(position);
                DemoCache.showAvatar((ImageView) view.findViewById(R.id.img_head));
                ((TextView) view.findViewById(R.id.tv_nickname)).setText(UserInfoHelper.getUserName(account));
                // The listener captures this row's account; the adapter's remove notifies the
                // list, which then redraws without that row.
                view.findViewById(R.id.btn_remove).setOnClickListener(v -> {
                    NIMClient.getService(FriendService.class).removeFromBlackList(account);
                    remove(account);
                });
                return view;
            }
        };
        ListView listView = findView(R.id.black_list_view);
        listView.setEmptyView(findView(R.id.black_list_empty));
        listView.setAdapter(adapter);
    }
}
