// Stand-in for the media library's servers (statistics report, log server and file storage):
// an in-process HTTP server on 127.0.0.1 that keeps every request it gets. Report forms and log
// notifications are answered 200; PUT stores an object under its path, GET returns it.
package com.netease.nrtc.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaServerStandIn {

    /** One received request. */
    public static final class Request {
        public final String path;
        public final String query;
        public final String contentType;
        public final byte[] body;

        Request(String path, String query, String contentType, byte[] body) {
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }

        /** The parts of a multipart/form-data body by name (the closing delimiter ends the list). */
        public Map<String, byte[]> parts() {
            Map<String, byte[]> parts = new LinkedHashMap<>();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            int at = text.indexOf(delimiter);
            while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
                int headersEnd = text.indexOf("\r\n\r\n", at);
                int next = text.indexOf("\r\n" + delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) {
                    break;
                }
                String headers = text.substring(at, headersEnd);
                int name = headers.indexOf("name=\"") + 6;
                parts.put(headers.substring(name, headers.indexOf('"', name)),
                        text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
                at = next + 2;
            }
            return parts;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private MediaServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port and points the media server settings at it. */
    public static MediaServerStandIn start() throws IOException {
        MediaServerStandIn standIn = new MediaServerStandIn();
        for (String key : new String[]{"nrtc.report.server", "nrtc.stats.server", "nrtc.log.server", "nrtc.storage.server"}) {
            System.setProperty(key, standIn.url());
        }
        return standIn;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits until at least count requests to path have arrived, or timeoutMs has passed. */
    public synchronized List<Request> await(String path, int count, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        List<Request> found = received(path);
        while (found.size() < count && System.currentTimeMillis() < deadline) {
            wait(Math.max(1, deadline - System.currentTimeMillis()));
            found = received(path);
        }
        return found;
    }

    public synchronized List<Request> received(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    public void putObject(String path, byte[] data) {
        objects.put(path, data);
    }

    public byte[] getObject(String path) {
        return objects.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        byte[] answer = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
        if ("PUT".equals(method)) {
            objects.put(path, body);
        } else if ("GET".equals(method) && !path.startsWith("/api/")) {
            answer = objects.get(path);
            if (answer == null) {
                code = 404;
                answer = new byte[0];
            }
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
        synchronized (this) {
            requests.add(new Request(path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body));
            notifyAll();
        }
    }
}
