/*
 * Wraps one sticker reference given at construction, which can't change afterwards and is read
 * through getChartlet.
 */
package com.soltetec.im.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 贴图消息（内容“贴图消息”）的附件：贴图的地址
 */
public class StickerAttachment implements MsgAttachment {
    private final String chartlet;

    public StickerAttachment(String chartlet) {
        this.chartlet = chartlet;
    }

    public String getChartlet() {
        return chartlet;
    }
}
