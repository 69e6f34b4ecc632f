/*
 * Builds the "me" tab menu, a list of SettingTemplate rows in which each tap starts its own
 * screen. The sign-in row is kept in mSignItem and reused across rebuilds. loadData asks the
 * server whether the user has signed in today; if not, the row gets a badge and, when a gold
 * amount is given, detail text. Two local broadcasts keep the row current: MSG_REFRESH_GLOBAL_SIGN
 * clears the badge and resets the profile unread count, and MSG_REFRESH_PAGE runs loadData again.
 * onActivityCreated registers the receiver and a multiport push config observer, and onDestroy
 * removes both.
 */
package com.soltetec.im.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.netease.nim.uikit.common.fragment.TFragment;
import com.netease.nim.uikit.rest.JsonCallback;
import com.netease.nim.uikit.rest.SignUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.settings.SettingsServiceObserver;
import com.soltetec.im.DemoCache;
import com.soltetec.im.Entity.IsSignBean;
import com.soltetec.im.R;
import com.soltetec.im.common.FunUtils;
import com.soltetec.im.contact.activity.UserProfileSettingActivity;
import com.soltetec.im.main.activity.AboutActivity;
import com.soltetec.im.main.activity.CustomerServiceActivity;
import com.soltetec.im.main.activity.FeedBackActivity;
import com.soltetec.im.main.activity.SecurityActivity;
import com.soltetec.im.main.activity.SettingsActivity;
import com.soltetec.im.main.adapter.SettingsAdapter;
import com.soltetec.im.main.model.SettingTemplate;
import com.soltetec.im.main.reminder.ReminderManager;
import com.soltetec.im.wallet.SignActivity;
import com.soltetec.im.wallet.YTWalletActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * “我的”
 */
public class ProfileSubFragment extends TFragment implements SettingsAdapter.SwitchChangeListener {

    /**
     * Broadcast actions that Receiver handles. They are public so other screens can send them.
     */
    public static final String MSG_REFRESH_GLOBAL_SIGN = "MSG_REFRESH_GLOBAL_SIGN";
    public static final String MSG_REFRESH_PAGE = "MSG_REFRESH_PAGE";

    /**
     * Row ids, each a distinct value. onListItemClick switches on them to choose the screen to
     * open.
     */
    private static final int TAG_HEAD = 0x01;
    private static final int TAG_GLOBAL_SIGN = 0x1e;
    private static final int TAG_SERVER = 0x0f;
    private static final int TAG_FEEDBACK = 0x10;
    private static final int TAG_ABOUT = 0x06;
    private static final int TAG_JRMFWAllET = 0x16;
    private static final int TAG_SECURITY = 0x18;
    private static final int TAG_SETTING = 0x19;

    // view
    ListView listView;

    SettingsAdapter adapter;

    /**
     * Backing list for the adapter. initItems rebuilds it, and the click listener indexes it by
     * position.
     */
    private List<SettingTemplate> items = new ArrayList<>();

    // 签到
    private SettingTemplate mSignItem;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI must run before the receiver is registered and before loadData. Both callbacks
        // use adapter and mSignItem, which initUI creates through initItems.
        initData();
        initUI();
        // Paired with registerObservers(false) in onDestroy. Passing the same observer instance
        // with false removes it.
        registerObservers(true);
        registerReceiver();//注册广播

        loadData();//加载数据接口
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_sub, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reverses the setup from onActivityCreated: first the receiver, then the observer.
        unregisterReceiver();
        registerObservers(false);
    }

    //定义广播监听器
    private BroadcastReceiver Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (MSG_REFRESH_GLOBAL_SIGN.equals(action)) {
                // Changes the same mSignItem object that is already in items, so a redraw is
                // enough and no rebuild is needed. The profile unread count is then set to 0.
                mSignItem.setDetail("");
                mSignItem.setBadge(false);
                adapter.notifyDataSetChanged();
                ReminderManager.getInstance().updateProfielUnreadNum(0);
            } else if (MSG_REFRESH_PAGE.equals(action)) {
                // Queries the sign-in status again, which may set the badge once more.
                loadData();
            }
        }
    };

    //注册广播
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MSG_REFRESH_GLOBAL_SIGN);
        filter.addAction(MSG_REFRESH_PAGE);
        FunUtils.registerOwnReceiver(getActivity(), Receiver, filter);
    }

    //取消注册广播
    private void unregisterReceiver() {
        getActivity().unregisterReceiver(Receiver);
    }

    /**
     * 切换显示初始界面
     */
    public void onCurrent() {
        adapter.notifyDataSetChanged();
    }

    private void registerObservers(boolean register) {
        // The same pushConfigObserver instance is used for both registering and removing.
        NIMClient.getService(SettingsServiceObserver.class).observeMultiportPushConfigNotify(pushConfigObserver, register);
    }

    Observer<Boolean> pushConfigObserver = new Observer<Boolean>() {
        @Override
        public void onEvent(Boolean aBoolean) {
            // Shows the received boolean as part of a short toast.
            Toast.makeText(getActivity(), "收到multiport push config：" + aBoolean, Toast.LENGTH_SHORT).show();
        }
    };

    private void initData() {
    }

    private void initUI() {
        // 1.初始化数据
        initItems(false);
        // 2.从Layout中获取ListView引用
        listView = findView(R.id.settings_listview);
        // 3.初始化配置listview的Adapter
        initAdapter();
        // 4.设置listview的item点击事件响应
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingTemplate item = items.get(position);
                onListItemClick(item);
            }
        });
    }

    private void initAdapter() {
        adapter = new SettingsAdapter(getActivity(), ProfileSubFragment.this, items);
        listView.setAdapter(adapter);
    }

    /**
     * 设置我的菜单数据
     *
     * @param signSwitch 签到状态，当前未使用
     */
    private void initItems(boolean signSwitch) {

        // Clearing first makes this safe to call again; loadData calls it after the response. The
        // full list has 16 entries: head, separator, wallet, line, sign, separator, service, line,
        // feedback, separator, settings, line, security, line, about, separator.
        items.clear();

        // 用户信息
        items.add(new SettingTemplate(TAG_HEAD, SettingTemplate.TYPE_HEAD));
        // 1.添加分割线
        items.add(SettingTemplate.makeSeperator());
        // 1.我的钱包
        items.add(new SettingTemplate(TAG_JRMFWAllET, "我的钱包", SettingTemplate.TYPE_DEFAULT, R.drawable.setting_wallet));
        // 签到
        if (mSignItem == null) {
            // Created only once. Later calls reuse the same object, so a detail or badge set
            // before initItems(true) stays on it after the rebuild.
            mSignItem = new SettingTemplate(TAG_GLOBAL_SIGN, "签到", SettingTemplate.TYPE_DEFAULT, R.drawable.setting_task);
        }
        items.add(SettingTemplate.addLine());
        items.add(mSignItem);

        // 1.添加分割线
        items.add(SettingTemplate.makeSeperator());
        // 2.客服中心
        items.add(new SettingTemplate(TAG_SERVER, getString(R.string.setting_customerservice), SettingTemplate.TYPE_DEFAULT, R.drawable.setting_customerservice));
        items.add(SettingTemplate.addLine());
        // 3.意见反馈
        items.add(new SettingTemplate(TAG_FEEDBACK, getString(R.string.setting_feedback), SettingTemplate.TYPE_DEFAULT, R.drawable.setting_feedback));

        // 1.添加分割线
        items.add(SettingTemplate.makeSeperator());
        // 5.设置
        items.add(new SettingTemplate(TAG_SETTING, getString(R.string.setting_setting), SettingTemplate.TYPE_DEFAULT, R.drawable.setting_setting));
        items.add(SettingTemplate.addLine());
        // 6.隐私
        items.add(new SettingTemplate(TAG_SECURITY, getString(R.string.security_and_privacy), SettingTemplate.TYPE_DEFAULT, R.drawable.setting_security));
        items.add(SettingTemplate.addLine());
        // 7.关于
        items.add(new SettingTemplate(TAG_ABOUT, getString(R.string.setting_about), SettingTemplate.TYPE_DEFAULT, R.drawable.setting_about));
        // 1.添加分割线
        items.add(SettingTemplate.makeSeperator());
    }

    /**
     * Null items are ignored. Lines and separators have no matching id, so they fall to default
     * and do nothing.
     */
    private void onListItemClick(SettingTemplate item) {
        if (item != null) {
            switch (item.getId()) {
                case TAG_HEAD:
                    // 用户资料设置
                    UserProfileSettingActivity.start(getActivity(), DemoCache.getAccount());
                    break;
                case TAG_SETTING:// 设置
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                    break;
                case TAG_SECURITY:
                    // 我的隐私
                    startActivity(new Intent(getActivity(), SecurityActivity.class));
                    break;
                case TAG_SERVER:
                    startActivity(new Intent(getActivity(), CustomerServiceActivity.class));
                    break;
                case TAG_FEEDBACK:
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                    break;
                case TAG_ABOUT:
                    startActivity(new Intent(getActivity(), AboutActivity.class));
                    break;
                case TAG_JRMFWAllET:
                    //我的钱包
                    startActivity(new Intent(getActivity(), YTWalletActivity.class));
                    break;
                case TAG_GLOBAL_SIGN:
                    //我的签到
                    startActivity(new Intent(getActivity(), SignActivity.class));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onSwitchChange(SettingTemplate item, boolean checkState) {
        switch (item.getId()) {
            case TAG_JRMFWAllET:

                break;
            case TAG_SERVER:

                break;
            default:
                break;
        }
        // The new state is stored on the item so the adapter shows it on the next redraw.
        item.setChecked(checkState);
    }

    /**
     * 加载网络数据
     */
    private void loadData() {
        Map<String, String> params = new HashMap();

        // The cached account is sent as user_id. genParams then fills the same map in place before
        // the request is built.
        params.put("user_id", DemoCache.getAccount());

        SignUtil.genParams(params);
        OkHttpUtils.post().url(SignUtil.host() + "/api/sign/isglobalsign")
                .params(params)
                .build()
                .execute(new JsonCallback<IsSignBean>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(IsSignBean response) {
                        // Ignores responses that arrive after the fragment is detached, because
                        // initItems calls getString and needs an attached fragment.
                        if (!isAdded()) {
                            return;
                        }
                        if (response.getCode() == 0) {
                            String issign = response.data.issign;//是否签到
                            // An issign of "1" means the user has already signed in today, so the
                            // row is left as it is. Otherwise, a gold value of "0" adds no text,
                            // while for example "5" sets the detail to "今天签到可得5个金币    ". Either
                            // way the badge is set and the list is rebuilt around the same
                            // mSignItem.
                            if ("1".equals(issign)) {
                                // 今日已经签到，无需处理
                            } else {
                                // 查询积分
                                String gold = response.data.gold;
                                if (!"0".equals(gold)) {
                                    mSignItem.setDetail("今天签到可得" + gold + "个金币    ");
                                }
                                mSignItem.setBadge(true);
                                initItems(true);
                            }
                        } else {
                            // A non-zero code rebuilds the list without touching mSignItem, so any
                            // badge or detail set earlier stays on it.
                            initItems(false);
                        }

                        // Redraws after every response that reaches this point, including the
                        // already-signed-in case.
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
