/*
 * Response body for sign-in details: string fields for the sign flag, lianxu and remark, plus
 * integer totals and counts.
 */
package com.soltetec.im.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class SignInfoBean extends BaseBean {
    public SignInfo data;

    public static class SignInfo {
        public String issign;
        public String lianxu;
        public String remark;
        public int total;
        public int gold_count;
        public int day_count;
        public int gold_count_ex;
    }
}
