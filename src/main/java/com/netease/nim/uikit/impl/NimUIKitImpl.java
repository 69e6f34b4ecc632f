/*
 * Holds one static listener slot, shared across the whole app, that code may assign or clear.
 */
package com.netease.nim.uikit.impl;

public class NimUIKitImpl {

    public interface AddPicToLikeFinishListener {
        void onFinish();
    }

    /** 表情收藏完成时通知表情面板刷新，可为空 */
    public static AddPicToLikeFinishListener addpictolikefinish;
}
