/*
 * Response body after sending a red packet: data carries the packet id and its words, both
 * readable through getters or through the public fields.
 */
package com.soltetec.im.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class SendRedPacket extends BaseBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String redid;
        public String words;

        public String getRedid() {
            return redid;
        }

        public String getWords() {
            return words;
        }
    }
}
