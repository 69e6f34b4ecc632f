/*
 * Plain holder read by UI.setToolBar, where a nonzero titleId takes precedence over titleString.
 */
package com.netease.nim.uikit.common.activity;

/**
 * 标题栏的设置：标题文字或标题资源
 */
public class ToolBarOptions {
    public String titleString;
    public int titleId;
}
