/*
 * Holds a moment's text content and file type; getInfo turns an instance into a JSON string
 * through fastjson.
 */
package com.soltetec.im.moments.Entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 功能描述：朋友圈内容Model<br>
 */
public class MovingContent implements Serializable {

    private static final long serialVersionUID = 1L;
    /** 文件类型 */
    public String typefile;
    /** 朋友圈文字内容 */
    public String content;

    public MovingContent(String content, String typefile) {
        this.content = content;
        this.typefile = typefile;
    }

    /**
     * The public fields typefile and content become the keys of the returned JSON text.
     */
    public static String getInfo(MovingContent info) {
        return JSONObject.toJSON(info).toString();
    }
}
