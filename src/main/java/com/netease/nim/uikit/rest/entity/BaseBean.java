/*
 * Fields shared by API replies, code and msg, with getters.
 */
package com.netease.nim.uikit.rest.entity;

/**
 * 接口返回的公共部分
 */
public class BaseBean {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
