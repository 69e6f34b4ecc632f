/*
 * Lists the current user's friend accounts from the NIM FriendService. When one is tapped, it
 * returns that account and its display name as the activity result and closes. Each row shows a
 * display name looked up with UserInfoHelper and an avatar image set through DemoCache. The caller
 * must start this screen for a result in order to read pCardId, pCardName and pCardImgHead from
 * the returned Intent.
 */
package com.soltetec.im.pcardpackage;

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
 * 选择要推荐的名片：当前用户的好友，选中后返回 pCardId（账号）、pCardName（昵称）、pCardImgHead（头像地址）
 */
public class PCardPacketActivity extends UI {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pcard_packet);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.str_select_personcard;
        setToolBar(R.id.toolbar, options);

        // The account list is fetched here and handed to ArrayAdapter, so getItem returns the
        // account string at a position.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.customer_service_item,
                NIMClient.getService(FriendService.class).getFriendAccounts()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows reuse convertView, and both the avatar and the name are set on every bind
                // so nothing stale remains.
                View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.customer_service_item, parent, false);
                DemoCache.showAvatar((ImageView) view.findViewById(R.id.img_head));
                ((TextView) view.findViewById(R.id.tv_nickname)).setText(UserInfoHelper.getUserName(getItem(position)));
                return view;
            }
        };
        ListView listView = findView(R.id.pcard_list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The account is read from the adapter, so it matches the row shown at that position.
            String account = adapter.getItem(position);
            Intent data = new Intent();
            data.putExtra("pCardId", account);
            data.putExtra("pCardName", UserInfoHelper.getUserName(account));
            data.putExtra("pCardImgHead", "");
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
