/*
 * Stand-in for the app's REST backend (the server behind com.ixrilor.extras.ApiClient), written for
 * this project: a small in-memory HTTP server on the JDK's com.sun.net.httpserver with Gson. It
 * listens on 127.0.0.1, answers under /api/service26/ in the app's envelope
 * {"status","error_msg","data":[...]} (status "1" ok, "3" token unknown, "0" error), keeps what is
 * posted in a Store seeded from stubs/backend/seed/*.json, and serves uploaded logos under /uploads/.
 * The endpoints are registered by the area classes (Auth, Stock, Money, Manage, Reports, Cng).
 */
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Backend {

    /** One endpoint: reads the request's fields and answers with a Reply. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    public static final String API = "/api/service26/";
    public static final String UPLOADS = "/uploads/";

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private Store store;

    private Backend(int port) throws IOException {
        store = Store.load(new File(System.getProperty("backend.seed", "stubs/backend/seed")));
        Auth.register(this);
        Stock.register(this);
        Money.register(this);
        Manage.register(this);
        Reports.register(this);
        Cng.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API, this::api);
        server.createContext(UPLOADS, this::upload);
        server.start();
    }

    /** Starts a backend on 127.0.0.1:port. */
    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    /** Runs the backend alone: java backend.Backend [port] (default 18080). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + API);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every stored record and session and reloads the seed data. */
    public synchronized void reset() {
        store = Store.load(new File(System.getProperty("backend.seed", "stubs/backend/seed")));
        tokens.clear();
        uploads.clear();
    }

    public Store store() {
        return store;
    }

    /** Registers the handler of an ApiClient path (without the /api/service26/ prefix). */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Starts a session for a user row and returns its token. */
    public synchronized String issueToken(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, String.valueOf(user.get("id")));
        return token;
    }

    public synchronized void endSessions(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    /** Ends every open session, as a server does when its tokens lapse: each later call with one answers status "3". */
    public synchronized void endAllSessions() {
        tokens.clear();
    }

    /** The user row of a token this backend issued, or null. */
    public synchronized Map<String, Object> userOf(String token) {
        String id = tokens.get(token);
        return id == null ? null : store.byId("users", id);
    }

    /** Keeps an uploaded file and returns the name it is served under (below /uploads/). */
    public synchronized String keepUpload(String fileName, byte[] content) {
        String name = UUID.randomUUID().toString().substring(0, 8) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, content);
        return name;
    }

    private synchronized void api(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(API.length()), "UTF-8").trim();
            Handler handler = handlers.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply = handler.handle(new Call(this, exchange));
        } catch (Reply.Stop stop) {
            reply = stop.reply;
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", reply.status);
        body.put("error_msg", reply.message);
        body.put("data", strings(reply.data));
        send(exchange, 200, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void upload(HttpExchange exchange) throws IOException {
        byte[] content = uploads.get(exchange.getRequestURI().getPath().substring(UPLOADS.length()));
        if (content == null) send(exchange, 404, "text/plain", new byte[0]);
        else send(exchange, 200, "application/octet-stream", content);
    }

    /** The app reads every value as a string: numbers are sent as their text, nested lists and maps too. */
    static Object strings(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> out.put(String.valueOf(k), strings(v)));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object v : (List<?>) value) out.add(strings(v));
            return out;
        }
        return value == null ? "" : String.valueOf(value);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
