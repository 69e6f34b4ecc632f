/*
 * createActions is called once for each chat screen that opens, to get new action objects for its
 * panel.
 */
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.util.List;

/**
 * 一类会话（点对点或群）的定制：每打开一个会话界面，为它新建“+”面板的动作
 */
public interface SessionCustomization {
    List<BaseAction> createActions();
}
