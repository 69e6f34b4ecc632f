/*
 * Steps that one reportable event supplies to an upload: setup, its name, its JSON fields, its
 * file parts, then cleanup.
 */
package com.netease.nrtc.reporter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * 一次性上报的各个步骤，由BaseReporter按 prepare → 发送 → dispose 调用
 */
public interface Reportable {

    void prepare();

    String eventName();

    /** 把本事件的字段写入event对象 */
    void addPrivateFiled(JSONObject event) throws JSONException;

    /** 写本事件的文件part，文本走writer，文件字节走os */
    void addFilePart(PrintWriter writer, OutputStream os) throws IOException;

    /**
     * Runs after the upload step, as the last call on the event.
     */
    void dispose() throws Exception;
}
