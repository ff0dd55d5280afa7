/*
 * A small working stand-in for the app's LMS server, for tests and the start command. It listens on
 * 127.0.0.1, answers the app's form posts under /api/lms/<path> (dispatching on "action"), and keeps
 * its data in memory, seeded from the class-path resource /lms-seed.json.
 */
package lmsstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LmsStubServer {

    private static final String ROOT = "/api/lms/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService pool;
    private final LmsStore store;

    private LmsStubServer(LmsStore store, int port) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "lms-stub");
            t.setDaemon(true);
            return t;
        });
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server with fresh seed data on a free port of 127.0.0.1. */
    public static LmsStubServer start() throws IOException {
        return start(0);
    }

    public static LmsStubServer start(int port) throws IOException {
        InputStream in = LmsStubServer.class.getResourceAsStream("/lms-seed.json");
        if (in == null) throw new IOException("lms-seed.json is not on the class path");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new LmsStubServer(new LmsStore(GSON.fromJson(reader, LmsStore.Seed.class)), port);
        }
    }

    /** "http://127.0.0.1:<port>/api/lms/", the base URL the app's Retrofit takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object reply;
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(ROOT)) throw new LmsStore.Fail("Unknown path: " + path);
            Map<String, String> fields = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), fields);
            readForm(readBody(exchange.getRequestBody()), fields);
            reply = store.handle(path.substring(ROOT.length()), fields);
        } catch (LmsStore.Fail f) {
            reply = error(f.getMessage());
        } catch (Exception e) {
            reply = error("Server error: " + e);
        }
        byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object error(String message) {
        return LmsStore.map("status", "error", "errors", message);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Adds the fields of an application/x-www-form-urlencoded text (or a query string). */
    private static void readForm(String form, Map<String, String> fields) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                throw new LmsStore.Fail("Bad form data: " + pair);
            }
        }
    }

    /** Runs the server by hand: optional port argument, prints the base URL, serves until killed. */
    public static void main(String[] args) throws Exception {
        LmsStubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
