package com.soltetec.im.moments.Entity;

import java.io.Serializable;
import java.util.List;

/**
* 功能描述 动态信息
*/
public class MomentsItem implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 259457862436629649L;
    public int id; // id
    public String nickname; // 用户名
    public String headsmall; // url
    public String user_id; // 人 UID
    public String address; // 位置
    public String content; // 内容
    public long createtime; // 时间戳
    public int favorite; // 收藏状态
    public String lat;//  纬度
    public String lng; // 经度
    public int praises; // 赞数
    public int replys; // 评论数
    public int ispraise; // 点赞状态
    /**
     * Picture must stay Serializable, or serializing this item fails.
     */
    public List<Picture> picture; // 朋友圈图片
    public List<CommentUser> replylist;//评论信息
    public List<CommentUser> praiselist;//点赞信息
    public int showView;// 是否显示赞

}
