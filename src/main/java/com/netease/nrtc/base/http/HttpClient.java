/*
 * Sends the small GET and multipart POST requests used for reporting, and wraps the status code
 * and body in an HttpResult. Each request opens a connection through HttpUtils, configures it with
 * TIMEOUT, reads the response with readResult and disconnects in finally. An IOException is
 * printed and turns into a null result, so callers must check for null.
 */
package com.netease.nrtc.base.http;

import com.netease.nrtc.utility.net.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 上报用的简单HTTP客户端；网络异常时返回null
 */
public final class HttpClient {

    /**
     * The value is 15 000 ms, passed as both timeout arguments of HttpUtils.configure.
     */
    private static final int TIMEOUT = 15 * 1000;

    private HttpClient() {
    }

    public static final class HttpResult {
        public final int code;
        public final String content;

        HttpResult(int code, String content) {
            this.code = code;
            this.content = content;
        }
    }

    /** 写multipart的各个part；结束分隔符由postMultipart写 */
    public interface BodyWriter {
        void write(PrintWriter writer, OutputStream os) throws IOException;
    }

    public static HttpResult get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = HttpUtils.openConnection(url, "GET");
            HttpUtils.configure(connection, "nrtc", TIMEOUT, TIMEOUT, null);
            return readResult(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * bodyWriter writes every part, and this method then closes the body with the final
     * --boundary-- line. bodyWriter must therefore use the same boundary and lineFeed, and must
     * not write that closing line itself.
     */
    public static HttpResult postMultipart(String url, String boundary, String lineFeed, Map<String, String> headers, BodyWriter bodyWriter) {
        HttpURLConnection connection = null;
        try {
            connection = HttpUtils.openConnection(url, "POST");
            HttpUtils.configure(connection, "nrtc", TIMEOUT, TIMEOUT, null);
            HttpUtils.addHeaders(connection, headers);
            HttpUtils.setStreamingMode(connection, 0);
            OutputStream os = connection.getOutputStream();
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            // bodyWriter gets both the UTF-8 writer and the raw stream. Text written through
            // writer stays in its buffer, so it must be flushed before raw bytes go to os, or the
            // two come out of order.
            bodyWriter.write(writer, os);
            writer.append("--").append(boundary).append("--").append(lineFeed);
            // Closing the writer flushes the buffered text and closes the request stream, which
            // has to happen before the response is read.
            writer.close();
            return readResult(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpResult readResult(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // HttpURLConnection gives the body of a 4xx or 5xx response only through getErrorStream,
        // because getInputStream throws for those codes.
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        return new HttpResult(code, HttpUtils.readToString(in));
    }
}
