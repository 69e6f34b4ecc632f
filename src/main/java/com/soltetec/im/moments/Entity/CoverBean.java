/*
 * Response bean for the moments cover, whose nested DataBean holds cover, avatar, nickname, uid
 * and signature strings.
 */
package com.soltetec.im.moments.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

/**
*功能描述 朋友圈封面
*/
public class CoverBean extends BaseBean{


    public DataBean data;

    public class DataBean {

        public String cover;
        public String avatar;
        public String nickname;
        public String uid;
        public String signature;
    }
}
