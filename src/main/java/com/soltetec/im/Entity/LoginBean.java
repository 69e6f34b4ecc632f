/*
 * Login response; LoginActivity saves data.accid and data.token and passes them to the IM login.
 */
package com.soltetec.im.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class LoginBean extends BaseBean {
    public DataBean data;

    public static class DataBean {
        public String accid;
        public String token;
    }
}
