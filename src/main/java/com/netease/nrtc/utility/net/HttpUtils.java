/*
 * Helpers that build and drive an HttpURLConnection: open it with a method, set timeouts, headers
 * and TLS, pick a streaming mode, write the body, and read the response as UTF-8 text. configure
 * and setStreamingMode check the method set in openConnection, so openConnection must come first.
 * setStreamingMode must run before writeBody, because HttpURLConnection rejects a streaming mode
 * once the output stream has been opened. The close helpers print failures instead of throwing.
 */
package com.netease.nrtc.utility.net;

import android.text.TextUtils;

import com.netease.nrtc.utility.transfer.ssl.HttpsTrustManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

public class HttpUtils {
    public static boolean isHttps(HttpURLConnection connection) {
        return connection != null && connection instanceof HttpsURLConnection;
    }

    /**
     * The cast requires a URL whose connection is an HttpURLConnection, such as http or https; any
     * other scheme throws ClassCastException here.
     */
    public static HttpURLConnection openConnection(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        return connection;
    }

    public static void configure(HttpURLConnection connection, String userAgent, int connectTimeout, int readTimeout, String host) {
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setReadTimeout(readTimeout);
        connection.setConnectTimeout(connectTimeout);
        connection.setUseCaches(false);
        // writeBody needs doOutput, and this method sets it only for POST requests.
        if ("POST".equals(connection.getRequestMethod())) {
            connection.setDoOutput(true);
            connection.setDoInput(true);
        }
        // Plain http connections pass through configureSsl unchanged.
        configureSsl(connection, host);
    }

    /**
     * A length of 0 or less means the size is unknown, so the body is sent chunked, and chunk
     * length 0 lets the connection pick its default. A positive length fixes Content-Length, e.g.
     * 2048 for a 2048-byte body. Non-POST connections are left untouched.
     */
    public static void setStreamingMode(HttpURLConnection connection, int length) {
        if ("POST".equals(connection.getRequestMethod())) {
            if (length <= 0) {
                connection.setChunkedStreamingMode(0);
            } else {
                connection.setFixedLengthStreamingMode(length);
            }
        }
    }

    /**
     * Installs a TLS socket factory built on HttpsTrustManager and a hostname verifier. If
     * building the context throws, the exception is printed and the connection keeps its default
     * factory and verifier.
     */
    private static void configureSsl(HttpURLConnection connection, final String host) {
        if (connection != null && connection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new HttpsTrustManager(null)}, null);
                httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                // With no host given, the default verifier checks the certificate against the
                // hostname actually connected to.
                if (TextUtils.isEmpty(host)) {
                    httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                        }
                    });
                } else {
                    // With a configured host, the certificate is checked against that host instead of the connected one
                    httpsConnection.setHostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession sslSession) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void addHeader(HttpURLConnection connection, String key, String value) {
        // A null or empty key or value is skipped silently; addRequestProperty appends, so a
        // repeated key gets several values.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            connection.addRequestProperty(key, value);
        }
    }

    public static void addHeaders(HttpURLConnection connection, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                addHeader(connection, key, headers.get(key));
            }
        }
    }

    /**
     * Closing the DataOutputStream in finally also closes the connection's output stream, even if
     * the write throws.
     */
    public static void writeBody(HttpURLConnection connection, byte[] bodyBytes) throws IOException {
        OutputStream os = connection.getOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        try {
            dos.write(bodyBytes);
            os.flush();
        } finally {
            closeOutput(dos);
        }
    }

    /**
     * A null stream returns null. Otherwise the method reads 1024-byte blocks until read returns
     * -1, decodes all bytes as UTF-8, and closes the input in every case, so the caller cannot
     * reuse the stream.
     */
    public static String readToString(InputStream input) throws IOException {
        if (input == null) {
            return null;
        }
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            while (true) {
                int count = input.read(buf);
                if (count == -1) {
                    break;
                }
                json.write(buf, 0, count);
            }
            return new String(json.toByteArray(), "UTF-8");
        } finally {
            closeInput(input);
            closeOutput(json);
        }
    }

    /**
     * Close failures are printed rather than thrown, so these helpers can run in finally blocks
     * without hiding the first exception.
     */
    public static void closeInput(InputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void closeOutput(OutputStream output) {
        if (output != null) {
            try {
                output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
