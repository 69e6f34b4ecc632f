/*
 * Holds the four text fields of a name card message as plain mutable state, set one at a time
 * through the setters; only the content and the title can be read back through this class.
 */
package com.soltetec.im.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * 名片消息的附件：被推荐人的账号、昵称、头像，标题
 */
public class PersonCardPacketAttachment implements MsgAttachment {
    /**
     * Each field stays null until its setter runs, and nothing here checks or combines them.
     */
    private String personCardId;
    private String personCardContent;
    private String personCardTitle;
    private String personCardImgHead;

    public void setPersonCardId(String personCardId) {
        this.personCardId = personCardId;
    }

    public String getPersonCardContent() {
        return personCardContent;
    }

    public void setPersonCardContent(String personCardContent) {
        this.personCardContent = personCardContent;
    }

    public String getPersonCardTitle() {
        return personCardTitle;
    }

    public void setPersonCardTitle(String personCardTitle) {
        this.personCardTitle = personCardTitle;
    }

    public void setPersonCardImgHead(String personCardImgHead) {
        this.personCardImgHead = personCardImgHead;
    }
}
