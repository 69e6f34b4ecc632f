/*
 * Response body for the discover list; each entry carries a type, a display name, an icon resource
 * id and a url.
 */
package com.soltetec.im.Entity;

import java.util.List;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class DiscoverBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public int type;
        public String name;
        public int iconResId;
        public String url;
    }
}
