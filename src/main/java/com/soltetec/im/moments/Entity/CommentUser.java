/*
 * Declares only a fixed serialVersionUID and holds no fields of its own.
 */
package com.soltetec.im.moments.Entity;

import java.io.Serializable;

/**
 * 评论或点赞的用户
 */
public class CommentUser implements Serializable {

    private static final long serialVersionUID = 1L;
}
