// Stand-in for the app's API server (the hosts in Constants): a small working replacement that
// listens on 127.0.0.1 and answers every URL of Constants the app calls (routes in Api, catalogue
// and generated files in Catalogue). Tests and the start call ApiServer.start() before Constants loads.
package com.brinedor.instapage.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one loopback HTTP server per JVM. start() reuses the URL recorded in a system property, or
 * calls listen(), which builds an Api over the loaded Catalogue and sends every path to serve().
 * serve() turns each exchange into a Request through parse(), which reads query fields,
 * URL-encoded bodies and multipart parts (parts with a filename go into files by field name, the
 * others into params). It then passes the Request to Api.handle and writes back the returned
 * Reply. Any exception from parsing or handling becomes a 500 reply carrying the exception text.
 */
public class ApiServer {
    /** Set once a server runs in this JVM; Robolectric may load this class in several class loaders. */
    private static final String STARTED = "api.server.started";

    /**
     * Starts the one server of this JVM (port 0 = a free one, or the 127.0.0.1 port already named
     * by api.server), sets api.server to its URL and returns it; later calls return the same URL.
     */
    public static synchronized String start() {
        synchronized (System.getProperties()) {
            String url = System.getProperty(STARTED);
            if (url == null) {
                int port = 0;
                Matcher given = Pattern.compile("^http://127\\.0\\.0\\.1:(\\d+)/?$")
                        .matcher(String.valueOf(System.getProperty("api.server")));
                if (given.find()) {
                    port = Integer.parseInt(given.group(1));
                }
                try {
                    url = listen(port);
                } catch (Exception e) {
                    throw new IllegalStateException("api server did not start", e);
                }
                System.setProperty(STARTED, url);
            }
            System.setProperty("api.server", url);
            return url;
        }
    }

    private static String listen(int port) throws Exception {
        final HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final Api api = new Api(Catalogue.load());
        server.createContext("/", exchange -> serve(api, exchange));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        // Started from a daemon thread so that the dispatcher thread is a daemon too.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void serve(Api api, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = api.handle(parse(exchange));
        } catch (Exception e) {
            reply = Reply.fail(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    /** One parsed request: the path without slashes at its ends, query and form fields, file parts. */
    static class Request {
        String method;
        String path;
        String base;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
        final Map<String, List<String>> headers = new HashMap<>();

        String param(String key) {
            return params.get(key);
        }

        String header(String key) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    static class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.headers.putAll(exchange.getRequestHeaders());
        String host = r.header("Host");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
        r.path = exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        decodeForm(exchange.getRequestURI().getRawQuery(), r.params);
        InputStream in = exchange.getRequestBody();
        byte[] body = in.readAllBytes();
        String type = String.valueOf(r.header("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                parseMultipart(body, m.group(1), r);
            }
        }
        return r;
    }

    static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                into.put(decode(key), decode(value));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int dataStart = indexOf(body, headEnd, start);
            if (next < 0 || dataStart < 0 || dataStart > next) {
                break;
            }
            String head = new String(body, start, dataStart - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, dataStart + 4, Math.max(dataStart + 4, next - 2));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name != null && fileName != null) {
                r.files.put(name, new Part(fileName, data));
            } else if (name != null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
