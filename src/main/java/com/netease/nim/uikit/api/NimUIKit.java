/*
 * Keeps the two session customizations in static fields and builds the plus-panel actions for a
 * session from the matching one. It also opens the chat screen for an account or team with an
 * explicit intent whose extras that screen reads. Set the customizations before createActions
 * runs, or that call returns an empty list. getTeamProvider returns a lookup that asks the IM
 * SDK's TeamService on every call.
 */
package com.netease.nim.uikit.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.team.TeamProvider;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;

import java.util.ArrayList;
import java.util.List;

/**
 * UI 组件入口：会话定制、打开会话界面、群资料
 */
public class NimUIKit {
    /** 会话界面（应用提供） */
    private static final String CHAT_ACTIVITY = "com.soltetec.im.session.ChatActivity";

    /**
     * Every caller shares these fields, so a later set call replaces the earlier value for all
     * sessions opened after it.
     */
    private static SessionCustomization p2pCustomization, teamCustomization;

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        p2pCustomization = customization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        teamCustomization = customization;
    }

    /** 新建这类会话的动作，没有定制时为空 */
    public static List<BaseAction> createActions(SessionTypeEnum sessionType) {
        // Any type other than Team, P2P included, uses the P2P customization.
        SessionCustomization customization = sessionType == SessionTypeEnum.Team ? teamCustomization : p2pCustomization;
        return customization != null ? customization.createActions() : new ArrayList<>();
    }

    public static void startP2PSession(Context context, String account) {
        startChatting(context, account, SessionTypeEnum.P2P);
    }

    public static void startTeamSession(Context context, String teamId) {
        startChatting(context, teamId, SessionTypeEnum.Team);
    }

    /** 会话界面读 extra account（对方账号或群号）和 type（SessionTypeEnum 的名字，缺省为点对点） */
    private static void startChatting(Context context, String account, SessionTypeEnum sessionType) {
        Intent intent = new Intent();
        // The target class is named by a string inside this app's package, so the chat activity
        // must be declared in that package.
        intent.setComponent(new ComponentName(context.getPackageName(), CHAT_ACTIVITY));
        intent.putExtra("account", account);
        intent.putExtra("type", sessionType.name());
        context.startActivity(intent);
    }

    public static TeamProvider getTeamProvider() {
        return teamId -> NIMClient.getService(TeamService.class).getTeam(teamId);
    }
}
