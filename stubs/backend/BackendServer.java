// Stands in for the app's REST backend (the server behind its Retrofit services): an in-memory
// server on loopback, seeded from seed.json, run inside the app's JVM.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Told of each update record the real backend writes to the Realtime Database (path below its root). */
    public interface ChangeListener {
        void onChange(String path, Map<String, Object> value);
    }

    interface Handler {
        JsonElement handle(Req r);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static BackendServer running;

    final Store store;
    private final HttpServer http;
    private final String baseUrl;
    private final List<Object[]> routes = new ArrayList<>();
    private volatile ChangeListener changeListener;

    // region start / stop
    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            store = new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        EventRoutes.register(this);
        WallRoutes.register(this);
        UserRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts the server (port 0: a free port); a running one is stopped first. */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running != null) running.stop();
        running = new BackendServer(port);
        return running;
    }

    public static synchronized BackendServer getInstance() {
        return running;
    }

    public synchronized void stop() {
        http.stop(0);
        if (running == this) running = null;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }
    // endregion

    // region routing
    void on(String method, String path, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(path.replace("{}", "([^/]+)")), handler});
    }

    void changed(String path, Map<String, Object> value) {
        ChangeListener listener = changeListener;
        if (listener != null) listener.onChange(path, value);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        try {
            Req r = new Req(this, ex, path);
            out = null;
            boolean pathKnown = false;
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (!m.matches()) continue;
                pathKnown = true;
                if (!route[0].equals(ex.getRequestMethod())) continue;
                r.groups = new String[m.groupCount()];
                for (int i = 0; i < r.groups.length; i++) r.groups[i] = m.group(i + 1);
                out = ((Handler) route[2]).handle(r);
                break;
            }
            if (out == null) throw new Fail(pathKnown ? 405 : 404, "4040", "No such endpoint: " + ex.getRequestMethod() + " " + path);
        } catch (Fail f) {
            status = f.status;
            out = error(path, f);
        } catch (RuntimeException e) {
            status = 500;
            out = error(path, new Fail(500, "5000", String.valueOf(e)));
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", path.startsWith("v4/") ? "application/vnd.api+json" : "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // JSON:API errors for the v4 resources, the ret_code envelope for the others
    private static JsonElement error(String path, Fail f) {
        JsonObject o = new JsonObject();
        if (path.startsWith("v4/")) {
            JsonObject e = new JsonObject();
            e.addProperty("status", String.valueOf(f.status));
            e.addProperty("code", f.code);
            e.addProperty("title", f.getMessage());
            e.addProperty("detail", f.getMessage());
            o.add("errors", GSON.toJsonTree(new JsonObject[]{e}));
        } else {
            o.addProperty("ret_code", f.code);
            o.addProperty("ret_title", f.getMessage());
            o.addProperty("ret_message", f.getMessage());
        }
        return o;
    }
    // endregion

    /** The ID token of the Firebase Auth stand-in: "fbstub." + base64url(JSON {uid, email, name}). */
    static JsonObject decodeIdToken(String token) {
        if (token == null || !token.startsWith("fbstub.")) return null;
        try {
            byte[] json = Base64.getUrlDecoder().decode(token.substring(7));
            return JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String encodeIdToken(JsonObject claims) {
        return "fbstub." + Base64.getUrlEncoder().withoutPadding().encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
    }

    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: path groups, decoded query, JSON body and the signed-in user (or null). */
    static final class Req {
        final BackendServer server;
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonObject body;
        final JsonObject user;
        final String path;
        String[] groups;

        Req(BackendServer server, HttpExchange ex, String path) throws IOException {
            this.server = server;
            this.path = path;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int i = pair.indexOf('=');
                    query.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                            i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            user = server.store.userForToken(auth == null ? null : auth.replaceFirst("^(Bearer|Token) +", ""));
        }

        long id(int i) {
            try {
                return Long.parseLong(groups[i]);
            } catch (NumberFormatException e) {
                throw new Fail(404, "4040", "Bad id " + groups[i]);
            }
        }

        JsonObject me() {
            if (user == null) throw new Fail(401, "4001", "Unauthorized");
            return user;
        }

        long myId() {
            return me().get("id").getAsLong();
        }

        String str(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String q(String key) {
            String v = query.get(key);
            return v == null || v.isEmpty() ? null : v;
        }
    }
}
