/*
 * Integer constants that tag a sent message as text or picture.
 */
package com.soltetec.im.moments.Entity;

/**
 * 发送的消息类型
 */

public final class MessageType {

    public final static int TEXT = 0x01;

    public final static int PICTURE = 0x02;
}
