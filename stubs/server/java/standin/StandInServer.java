package standin;

/*
 * Stand-in for the app's backend, which can't be had here. It listens on 127.0.0.1, keeps its state in
 * memory, seeded from stubs/server/data.json, and answers the actions the app calls, each reply built
 * from that state and the request. Every reply carries the "token" header of CommonUtilities' token
 * exchange: sha256hex(request token + ":" + posted device_id). The placeholder pictures in
 * stubs/server/images (the refer banner, a video thumbnail) are served as they are.
 *
 * Run alone:  java -cp <classes> standin.StandInServer [port]   (port 8080 when not given)
 * In a test:  StandInServer server = StandInServer.start(0);  ... server.baseUrl() ... server.stop();
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInServer {

    /** One action of the backend: the form fields of the request in, the JSON reply out. */
    interface Action {
        JsonObject run(Map<String, String> form);
    }

    /** A page of the backend that the app shows in a WebView: the form (or query) fields in, HTML out. */
    interface Page {
        String html(Map<String, String> form);
    }

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    /** Files served as they are, by path: stubs/server/images/NAME at /images/NAME, multipart parts at /uploads/NAME. */
    private final Map<String, byte[]> files = new HashMap<>();

    private StandInServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        File[] images = new File(dataFile.getAbsoluteFile().getParentFile(), "images").listFiles();
        for (File image : images == null ? new File[0] : images) {
            files.put("/images/" + image.getName(), Files.readAllBytes(image.toPath()));
        }
        register();
    }

    /** Starts a server on the port (0: a free one), seeded from stubs/server/data.json or -Dstandin.data. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port, new File(System.getProperty("standin.data", "stubs/server/data.json")));
        server.http.start();
        log("listening on " + server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The server's state; a test may change it. */
    public JsonObject data() {
        return data;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    static void log(String line) {
        System.out.println("[stand-in server] " + line);
    }

    /** Adds an action under "file.php/action" (or a path's last segment when it has no ".php"). */
    void on(String key, Action action) {
        actions.put(key, action);
    }

    /** Serves the bytes at the path; file(path) gives them back. */
    void file(String path, byte[] body) {
        files.put(path, body);
    }

    byte[] file(String path) {
        return files.get(path);
    }

    /** Adds a page under the same kind of key. */
    void page(String key, Page page) {
        pages.put(key, page);
    }

    private void register() {
        startActions();
        DiscussionActions.register(this);
        PurchaseActions.register(this);
        AccountActions.register(this);
        FriendActions.register(this);
        NotificationActions.register(this);
        DashboardActions.register(this);
        TestActions.register(this);
        OfflineActions.register(this);
        AnalysisActions.register(this);
        ChallengeActions.register(this);
    }

    // ---- start-up and the intro ----

    private void startActions() {
        on("module_common_services.php/common_url", form -> {
            JsonObject app = data.getAsJsonObject("app");
            JsonObject reply = ok(app.get("message").getAsString());
            reply.addProperty("version_code", app.get("version_code").getAsInt());
            for (int i = 1; i <= 4; i++) {
                reply.addProperty("domain" + i, baseUrl());
            }
            reply.addProperty("wallet_link", baseUrl() + "/wallet");
            return reply;
        });
        on("exam_prep.php/chkLoginScreen", form -> {
            JsonObject screen = find(data.getAsJsonArray("login_screens"), "refer_code", form.getOrDefault("reffer_code", ""));
            if (screen == null) {
                screen = find(data.getAsJsonArray("login_screens"), "refer_code", "");
            }
            JsonObject reply = ok("");
            for (Map.Entry<String, JsonElement> e : screen.entrySet()) {
                if (!e.getKey().equals("refer_code")) {
                    reply.add(e.getKey(), e.getValue());
                }
            }
            return reply;
        });
    }

    static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 1);
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", 0);
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject find(JsonArray rows, String key, String value) {
        for (JsonElement row : rows) {
            JsonObject o = row.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] raw = readAll(exchange.getRequestBody());
        Map<String, String> form;
        synchronized (this) {
            form = type != null && type.startsWith("multipart/form-data")
                    ? parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9))
                    : parseForm(new String(raw, StandardCharsets.UTF_8));
        }
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            form.putAll(parseForm(query));
        }
        String key = path.substring(path.lastIndexOf('/', Math.max(0, path.indexOf(".php"))) + 1);
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        synchronized (this) {
            Action action = actions.get(key);
            Page page = pages.get(key);
            if (files.containsKey(path)) {
                body = files.get(path);
                contentType = "application/octet-stream";
            } else if (page != null) {
                body = page.html(form).getBytes(StandardCharsets.UTF_8);
                contentType = "text/html; charset=utf-8";
            } else {
                JsonObject reply = action != null ? action.run(form) : null;
                if (reply == null) {
                    status = 404;
                    reply = fail("Unknown action " + path);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        }
        log(exchange.getRequestMethod() + " " + path + " " + form.keySet() + " -> " + status + " "
                + (contentType.startsWith("application/json") ? new String(body, StandardCharsets.UTF_8) : contentType));
        String requestToken = exchange.getRequestHeaders().getFirst("token");
        exchange.getResponseHeaders().add("token",
                sha256Hex((requestToken == null ? "" : requestToken) + ":" + form.getOrDefault("device_id", "")));
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The fields of a multipart body; each file part is served (files), and its field holds /uploads/NAME. */
    private Map<String, String> parseMultipart(byte[] raw, String boundary) {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            if (attribute(headers, "filename") != null) {
                String stored = "/uploads/" + (files.size() + 1) + "-" + attribute(headers, "filename");
                files.put(stored, value.getBytes(StandardCharsets.ISO_8859_1));
                form.put(name, stored);
            } else {
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        return form;
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
