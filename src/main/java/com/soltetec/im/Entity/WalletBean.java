/*
 * Wallet record list; each entry has an integer type, a BigDecimal amount and a long createtime.
 */
package com.soltetec.im.Entity;

import java.math.BigDecimal;
import java.util.List;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class WalletBean extends BaseBean {
    public List<DataBean> data;

    public static class DataBean {
        public int type;
        public BigDecimal amount;
        public long createtime;
    }
}
