package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own server (the host behind ObtezoUtils.sApiHost), which can't be had here.
 * A small program on the JDK's HTTP server, listening on 127.0.0.1 at the port it is given, that keeps
 * its state in memory and answers the endpoints the app's jobs call, in the shapes the app's parsers
 * read ({@code [{"status":0,"msg":""}, data]}), computed from each request. Each area of the app has
 * its own class of endpoints (AccountApi, ...), registered in the constructor.
 *
 * Run it alone with {@code java backend.BackendServer PORT}; the tests and the README's start command
 * start it in-process.
 */
public class BackendServer {

    /** One endpoint. */
    public interface Handler {
        String handle(Call call) throws Exception;
    }

    /** One request: method, path, query and form parameters, headers and the signed-in user. */
    public final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;
        /** Set by a handler that answers with a file (bytes sent as they are, instead of its text). */
        public byte[] fileReply;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            body = readAll(exchange.getRequestBody());
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : value;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }

        /** The user whose session token came with the request, or null. */
        public Store.User user() {
            String token = headers.get("token");
            if (token == null) {
                token = params.get("token");
            }
            return token == null ? null : store.sessions.get(token);
        }
    }

    public final Store store = new Store();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final HttpServer http;

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        AccountApi.register(this);
        HomeApi.register(this);
        QuestionApi.register(this);
        TeacherApi.register(this);
        WhiteboardApi.register(this);
        PayApi.register(this);
        WebApi.register(this);
        MessageApi.register(this);
        MeApi.register(this);
    }

    /** Adds an endpoint; the path is matched with and without its trailing slash. */
    public void route(String path, Handler handler) {
        routes.put(trim(path), handler);
    }

    private static String trim(String path) {
        return path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
    }

    /** The handler of a path: its own route, else the nearest "<prefix>/*" route (ids in the path). */
    private Handler find(String path) {
        String p = trim(path);
        Handler handler = routes.get(p);
        for (int cut = p.lastIndexOf('/'); handler == null && cut > 0; cut = p.lastIndexOf('/', cut - 1)) {
            handler = routes.get(p.substring(0, cut) + "/*");
        }
        return handler;
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reply;
        int code = 200;
        Call call = null;
        try {
            call = new Call(exchange);
            Handler handler = find(call.path);
            if (handler == null) {
                code = 404;
                reply = fail(404, "no such endpoint: " + call.path);
            } else {
                reply = handler.handle(call);
            }
            log(call.method + " " + call.path + " " + call.params + " -> " + reply);
        } catch (Exception e) {
            code = 500;
            reply = fail(500, String.valueOf(e));
            log("error: " + e);
        }
        byte[] bytes = call != null && call.fileReply != null ? call.fileReply : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes a line to the server's log (standard output). */
    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** A success reply carrying data (a JSON value as text). */
    public static String ok(String data) {
        return "[{\"status\":0,\"msg\":\"\"}," + (data == null ? "null" : data) + "]";
    }

    /** A refusal with the server's status and message. */
    public static String fail(int status, String msg) {
        return "[{\"status\":" + status + ",\"msg\":" + Json.quote(msg) + "},null]";
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        log("listening on http://127.0.0.1:" + server.port());
    }
}
