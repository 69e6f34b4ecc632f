/*
 * Hands NimUIKit one action factory for both one-to-one and team chats, and wraps the kit's calls
 * that open either kind of chat.
 */
package com.soltetec.im.session;

import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.soltetec.im.session.action.PersonCardPacketAction;
import com.soltetec.im.session.action.RedPacketAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话入口
 */
public class SessionHelper {

    /** 应用启动时注册点对点与群会话的“+”动作：红包、名片 */
    public static void init() {
        // Both kinds of chat take the same method reference, so a change to createActions shows up
        // in both.
        NimUIKit.setCommonP2PSessionCustomization(SessionHelper::createActions);
        NimUIKit.setCommonTeamSessionCustomization(SessionHelper::createActions);
    }

    /**
     * Builds a new list on every call, with the red packet action first and the name card action
     * second, which fixes their order in the list.
     */
    private static List<BaseAction> createActions() {
        List<BaseAction> actions = new ArrayList<>();
        actions.add(new RedPacketAction());
        actions.add(new PersonCardPacketAction());
        return actions;
    }

    /** 打开与 account 的点对点聊天界面 */
    public static void startP2PSession(Context context, String account) {
        NimUIKit.startP2PSession(context, account);
    }

    /** 打开群 teamId 的聊天界面 */
    public static void startTeamSession(Context context, String teamId) {
        NimUIKit.startTeamSession(context, teamId);
    }
}
