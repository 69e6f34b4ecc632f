/*
 * Response body holding two integer search settings, search_uid and search_tel, reachable through
 * getData.
 */
package com.soltetec.im.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class SearchSettingBean extends BaseBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public int search_uid;
        public int search_tel;
    }
}
