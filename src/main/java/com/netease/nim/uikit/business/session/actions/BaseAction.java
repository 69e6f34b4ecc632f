/*
 * Base of a plus-panel action. It holds its icon and title resources and, once setContainer has
 * run, the Container and the action's panel index. Subclasses reach the screen, the peer, the
 * session type and message sending through the Container. The index is packed into request codes
 * so that the chat screen can route a result back to the action that started it.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 会话界面“+”面板的一个动作：图标、标题，点击与返回结果
 */
public abstract class BaseAction {

    private final int iconResId;
    private final int titleId;
    /**
     * Stays 0 until setContainer runs, so request codes made before then carry index 0.
     */
    private int index;
    private Container container;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    /** 会话界面把自己交给动作；index 是动作在面板中的位置，返回结果靠它找回动作 */
    public void setContainer(Container container, int index) {
        this.container = container;
        this.index = index;
    }

    public Container getContainer() {
        return container;
    }

    /**
     * setContainer must run first: until then container is null, and these getters throw
     * NullPointerException.
     */
    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public SessionTypeEnum getSessionType() {
        return container.sessionType;
    }

    public abstract void onClick();

    /** requestCode 是动作自己的请求码（makeRequestCode 的参数） */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message);
    }

    /** 请求码：高位是动作的位置加 1，低 8 位是动作自己的请求码 */
    protected int makeRequestCode(int requestCode) {
        // Example: index 2 and request code 5 give (3 << 8) + 5 = 773. Codes above 255 keep only
        // their low 8 bits, so 300 becomes 44.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    /** 会话界面收到的请求码属于哪个位置的动作，不属于动作时为 -1 */
    public static int actionIndex(int requestCode) {
        // Example: 773 >> 8 is 3, and subtracting 1 gives 2. Any code from 0 to 255 gives -1.
        return (requestCode >> 8) - 1;
    }
}
