/*
 * Main screen with a bottom tab bar: addTab appends a fragment and a TextView button together, and
 * selectTab shows the chosen fragment, hides the others and marks its button selected. The tabs
 * and tabButtons lists share indices, so they must always grow together. onCreate also starts
 * KeepAliveService, which the static logout stops while clearing the saved login.
 */
package com.soltetec.im.main.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.soltetec.im.R;
import com.soltetec.im.config.preference.Preferences;
import com.soltetec.im.login.LoginActivity;
import com.soltetec.im.main.KeepAliveService;
import com.soltetec.im.main.fragment.DiscoverSubFragment;
import com.soltetec.im.main.fragment.ProfileSubFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：底部页签
 */
public class MainActivity extends UI {

    private final List<Fragment> tabs = new ArrayList<>();
    private final List<TextView> tabButtons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.app_name;
        setToolBar(R.id.toolbar, options);
        toolbar.setNavigationIcon(null);
        addTab("发现", new DiscoverSubFragment());
        addTab("我的", new ProfileSubFragment());
        selectTab(0);
        startService(new Intent(this, KeepAliveService.class));
    }

    /** 加一个页签 */
    private void addTab(String title, Fragment fragment) {
        // The index is taken before adding, so the first tab gets 0, and the click lambda keeps
        // its own copy.
        final int index = tabs.size();
        tabs.add(fragment);
        TextView button = new TextView(this);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(getResources().getColorStateList(R.color.tab_text, getTheme()));
        button.setOnClickListener(v -> selectTab(index));
        ((LinearLayout) findView(R.id.main_tabs)).addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabButtons.add(button);
        // Each fragment is added to the container once and stays there; switching tabs only hides
        // and shows.
        getFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            if (i == index) {
                transaction.show(tabs.get(i));
            } else {
                transaction.hide(tabs.get(i));
            }
            // The selected state drives the tab_text color state list set in addTab.
            tabButtons.get(i).setSelected(i == index);
        }
        transaction.commit();
    }

    /**
     * 注销：退出 IM，清除保存的账号；quit 为 false 时回到登录界面
     */
    public static void logout(Context context, boolean quit) {
        NIMClient.getService(AuthService.class).logout();
        // Passing null removes the keys, so LoginActivity finds no saved login on its next start.
        Preferences.saveUserToken(null);
        Preferences.saveUserAccount(null);
        context.stopService(new Intent(context, KeepAliveService.class));
        if (!quit) {
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK allows starting from a non-activity context, and CLEAR_TASK drops the
            // existing back stack, so Back cannot return to a logged-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
