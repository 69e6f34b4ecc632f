/*
 * Carries the three text fields of a red packet message as mutable state; the id can be set but
 * not read back here, while content and title have both a getter and a setter.
 */
package com.soltetec.im.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 红包消息的附件：红包号、祝福语、标题
 */
public class RedPacketAttachment implements MsgAttachment {
    /**
     * All three stay null until they are set.
     */
    private String rpId;
    private String rpContent;
    private String rpTitle;

    public void setRpId(String rpId) {
        this.rpId = rpId;
    }

    public String getRpContent() {
        return rpContent;
    }

    public void setRpContent(String rpContent) {
        this.rpContent = rpContent;
    }

    public String getRpTitle() {
        return rpTitle;
    }

    public void setRpTitle(String rpTitle) {
        this.rpTitle = rpTitle;
    }
}
