/*
 * Response body for liked pictures: BaseBean's code and msg plus a list of entries, each with an
 * id and two path strings.
 */
package com.netease.nim.uikit.common.util;

import com.netease.nim.uikit.rest.entity.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏的表情
 */
public class LikePicBean extends BaseBean {
    public List<DataBean> data = new ArrayList<>();

    public static class DataBean {
        public String id;
        public String imgpath;
        public String imgCompPath;
    }
}
