/*
 * Response body for a balance request: the base response fields plus a data object whose balance
 * arrives as a string.
 */
package com.soltetec.im.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class BalanceBean extends BaseBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String balance;

        public String getBalance() {
            return balance;
        }
    }
}
