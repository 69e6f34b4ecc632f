/*
 * All four fields are final and public, so modules read them directly and cannot replace them.
 * BaseAction exposes each field through its getters and sends messages through proxy.
 */
package com.netease.nim.uikit.business.session.module;

import android.app.Activity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 会话界面交给它的各个模块（如“+”面板的动作）的环境：界面、对方账号或群号、会话类型、发消息的入口
 */
public class Container {

    /**
     * BaseAction.sendMessage forwards to this interface, so actions never call the screen
     * directly.
     */
    public interface ModuleProxy {
        void sendMessage(IMMessage message);
    }

    public final Activity activity;
    public final String account;
    public final SessionTypeEnum sessionType;
    public final ModuleProxy proxy;

    public Container(Activity activity, String account, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.account = account;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}
