/*
 * Shows the security and privacy screen: a title row, two search-visibility toggles, and links to
 * change the login password and open the black list. initUI builds the SettingTemplate rows and
 * binds them to a SettingsAdapter, with this activity as its switch listener. initData then asks
 * the server for the current search flags and applies them to the two toggle rows in place.
 * Flipping a toggle posts only that flag back through setSearchData. Tapping the password or black
 * list row starts the matching screen.
 */
package com.soltetec.im.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nim.uikit.rest.entity.BaseBean;
import com.soltetec.im.Entity.SearchSettingBean;
import com.soltetec.im.R;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.contact.activity.BlackListActivity;
import com.soltetec.im.main.adapter.SettingsAdapter;
import com.soltetec.im.main.model.SettingTemplate;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 安全与隐私
 */
public class SecurityActivity extends UI implements SettingsAdapter.SwitchChangeListener {

    /**
     * Ids stored on the SettingTemplate rows. onListItemClick and onSwitchChange switch on them,
     * and setSearchData uses them to choose which request field to send.
     */
    private static final int TAG_MOBILE_SEARCH = 0x64;  //手机搜索
    private static final int TAG_ACCOUNT_SEARCH = 0x65; //YoTalk搜索
    private static final int TAG_LOGIN_PASSWORD = 0x66; //登录修改密码
    private static final int TAG_BLACK_LIST = 0x67;     //黑名单

    // view
    ListView listView;

    /**
     * Created in initAdapter. onResume and the initData callback both call notifyDataSetChanged on
     * it, so it must exist before either runs.
     */
    SettingsAdapter adapter;

    /**
     * Kept as fields so the server response can change their checked state in place without
     * rebuilding the list.
     */
    SettingTemplate itemMobileSearch;
    SettingTemplate itemAccountSearch;

    /**
     * Backing list shared with the adapter. The click listener indexes it by position, so the
     * order of adds in initItems is the order the rows appear in.
     */
    private List<SettingTemplate> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.security_and_privacy;
        setToolBar(R.id.toolbar, options);

        // initUI must run before initData, because the response callback uses adapter,
        // itemAccountSearch and itemMobileSearch, and initUI creates all three.
        initUI();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows from their current item state each time the screen returns to the
        // foreground.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initUI() {
        // 1.初始化数据
        initItems();
        // 2.从Layout中获取ListView引用
        listView = findViewById(R.id.settings_listview);
        // 3.初始化配置listview的Adapter
        initAdapter();
        // 4.设置listview的item点击事件响应
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This lookup assumes each adapter row is the item at the same index in items,
                // including title, line and separator rows.
                SettingTemplate item = items.get(position);
                onListItemClick(item);
            }
        });
    }

    private void initData() {
        Map<String, String> params = new HashMap<String, String>();
        String account = Preferences.getUserAccid();

        // The stored account id is the only business field. genParams is then given the same map
        // and fills it in place before the request is built.
        params.put("id", account);

        //添加签名参数
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(SignUtil.host() + "/api/user/searchsetting")
                .params(params)
                .build()
                .execute(new JsonCallback<SearchSettingBean>() {
                    @Override
                    public void onResponse(SearchSettingBean response) {
                        // The flags are applied only when code is 0, and only the value 1 turns a
                        // toggle on. For example, search_uid=1 and search_tel=0 leave the account
                        // toggle on and the mobile toggle off. With any other code, both toggles
                        // keep the false they were given in initItems.
                        if (response.code == 0) {
                            SearchSettingBean.DataBean data = response.getData();
                            if (data.search_uid == 1) {
                                itemAccountSearch.setChecked(true);
                            } else {
                                itemAccountSearch.setChecked(false);
                            }
                            if (data.search_tel == 1) {
                                itemMobileSearch.setChecked(true);
                            } else {
                                itemMobileSearch.setChecked(false);
                            }
                        }
                        // Runs for every response, whatever its code, so the list is redrawn even
                        // when nothing changed.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }

    private void initAdapter() {
        adapter = new SettingsAdapter(this, SecurityActivity.this, items);
        listView.setAdapter(adapter);
    }

    /**
     * Clearing first stops repeated calls from duplicating rows. The list ends up with 9 entries
     * at indexes 0 to 8: title, mobile toggle, line, account toggle, separator, password, line,
     * black list, separator.
     */
    private void initItems() {
        items.clear();
        // 添加可通过以下方式搜索到我的分类标题
        items.add(new SettingTemplate(TAG_LOGIN_PASSWORD, "可通过以下方式搜索到我", SettingTemplate.TYPE_TITLE));

        // 8.1 手机号码搜索
        itemMobileSearch = new SettingTemplate(TAG_MOBILE_SEARCH, "允许手机号码搜索", SettingTemplate.TYPE_TOGGLE, false);
        items.add(itemMobileSearch);
        items.add(SettingTemplate.addLine());
        // 8.2 YoTalk号码搜索
        itemAccountSearch = new SettingTemplate(TAG_ACCOUNT_SEARCH, "允许YoTalk号码搜索", SettingTemplate.TYPE_TOGGLE, false);
        items.add(itemAccountSearch);
        items.add(SettingTemplate.makeSeperator());

        items.add(new SettingTemplate(TAG_LOGIN_PASSWORD, "登录密码"));
        items.add(SettingTemplate.addLine());
        items.add(new SettingTemplate(TAG_BLACK_LIST, "黑名单"));
        items.add(SettingTemplate.makeSeperator());
    }

    /**
     * Null items are ignored. Rows with any other id, such as the toggles, lines and separators,
     * fall to default and do nothing when clicked.
     */
    private void onListItemClick(SettingTemplate item) {
        if (item != null) {
            switch (item.getId()) {
                case TAG_LOGIN_PASSWORD:
                    startActivity(new Intent(this, ChangePwdActivity.class));
                    break;
                case TAG_BLACK_LIST:
                    // 黑名单列表
                    BlackListActivity.start(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSwitchChange(SettingTemplate item, boolean checkState) {
        // Both toggle ids go to setSearchData, which works out the field name from the id it is
        // given.
        switch (item.getId()) {
            case TAG_MOBILE_SEARCH:
                // 手机号码搜索
                setSearchData(TAG_MOBILE_SEARCH, checkState);
                break;
            case TAG_ACCOUNT_SEARCH:
                // YoTalk号码搜索
                setSearchData(TAG_ACCOUNT_SEARCH, checkState);
                break;
            default:
                break;
        }
        // The checked state is written to the item as soon as the request is queued, so the next
        // adapter redraw shows the user's choice.
        item.setChecked(checkState);

    }

    private void setSearchData(final int type, final boolean checkState) {
        Map<String, String> params = new HashMap<String, String>();

        // The boolean is sent as "1" or "0", the same encoding initData reads back from search_uid
        // and search_tel.
        String value = "0";

        if (checkState) {
            value = "1";
        }
        // Any type other than TAG_MOBILE_SEARCH writes search_uid, so only the two toggle ids
        // should be passed in.
        if (type == TAG_MOBILE_SEARCH) {
            params.put("search_tel", value);
        } else {
            params.put("search_uid", value);
        }

        //添加签名参数
        SignUtil.genParams(params);
        OkHttpUtils.post()
                .url(SignUtil.host() + "/api/user/setsearchsetting")
                .params(params)
                .build()
                .execute(new JsonCallback<BaseBean>() {

                    @Override
                    public void onResponse(BaseBean response) {
                        if (response.code == 0) {

                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }
                });
    }

}
