/*
 * Response body after an image upload; data holds an image string and imgCompPath, each exposed
 * both by a getter and as a public field.
 */
package com.soltetec.im.Entity;

import com.netease.nim.uikit.rest.entity.BaseBean;

public class UpLoadImgBean extends BaseBean {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String image;
        public String imgCompPath;

        public String getImage() {
            return image;
        }

        public String getImgCompPath() {
            return imgCompPath;
        }
    }
}
