/*
 * Response bean whose data field carries a list of moment items.
 */
package com.soltetec.im.moments.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

import java.util.List;

/**
* 功能描述 所有的动态
*/
public class MomentsBean extends BaseBean {
    public List<MomentsItem> data;
}
