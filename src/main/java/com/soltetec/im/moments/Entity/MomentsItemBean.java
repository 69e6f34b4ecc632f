/*
 * Response bean whose data field carries a single moment item.
 */
package com.soltetec.im.moments.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

/**
* 功能描述 一个朋友圈动态bean
*/

public class MomentsItemBean extends BaseBean {

    public MomentsItem data;

}
