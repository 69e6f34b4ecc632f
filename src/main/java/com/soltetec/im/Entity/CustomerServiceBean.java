/*
 * Response body listing customer service accounts, each with a uid and a nickname that can be
 * null.
 */
package com.soltetec.im.Entity;

import java.util.List;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class CustomerServiceBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public String uid;
        public String nickname;
    }
}
