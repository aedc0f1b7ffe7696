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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Told of each update record the real backend writes to the Realtime Database (path below its root). */
    public interface ChangeListener {
        void onChange(String path, Object value);
    }

    interface Handler {
        JsonElement handle(Req r);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static BackendServer running;

    final Store store;
    final LinkedInServer linkedIn = new LinkedInServer();
    private final HttpServer http;
    private final String baseUrl;
    private final List<Object[]> routes = new ArrayList<>();
    private volatile ChangeListener changeListener;
    /** Each request served, as "METHOD path". */
    final List<String> served = Collections.synchronizedList(new ArrayList<>());

    // region start / stop
    private BackendServer(int port) throws IOException {
        store = new Store(JsonParser.parseReader(new InputStreamReader(BackendServer.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject());
        EventRoutes.register(this);
        WallRoutes.register(this);
        UserRoutes.register(this);
        // one dispatcher thread: requests are served one at a time, so the data needs no locks
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.createContext("/linkedin/", linkedIn::serve);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts the server (port 0: a free port), stopping one already running. */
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

    // region serving
    void on(String method, String path, Handler handler) {
        routes.add(new Object[]{method, Pattern.compile(path.replace("{}", "([^/]+)")), handler});
    }

    void changed(String path, Object value) {
        ChangeListener listener = changeListener;
        if (listener != null) listener.onChange(path, value);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out = null;
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        try {
            served.add(ex.getRequestMethod() + " " + path);
            Req r = new Req(this, ex, path);
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (!route[0].equals(ex.getRequestMethod()) || !m.matches()) continue;
                r.groups = new String[m.groupCount()];
                for (int i = 0; i < r.groups.length; i++) r.groups[i] = m.group(i + 1);
                out = ((Handler) route[2]).handle(r);
                break;
            }
            if (out == null) throw new Fail(404, "4040", "No endpoint " + ex.getRequestMethod() + " " + path);
        } catch (RuntimeException e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(500, "5000", String.valueOf(e));
            status = f.status;
            // JSON:API errors for the v4 resources, the ret_code envelope for the others
            JsonObject error = Store.obj("status", String.valueOf(f.status), "code", f.code, "title", f.getMessage(), "detail", f.getMessage());
            out = path.startsWith("v4/") ? Store.obj("errors", new JsonObject[]{error})
                    : Store.obj("ret_code", f.code, "ret_title", f.getMessage(), "ret_message", f.getMessage());
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
    // endregion

    /** The ID token of the Firebase Auth stand-in: "fbstub." + base64url(JSON {uid, email, name}). */
    static JsonObject decodeIdToken(String token) {
        // Only the "fbstub." form is read, and no signature is checked. A Firebase ID token, which
        // is a signed JWT of three dot-joined parts, gives null here.
        try {
            return !token.startsWith("fbstub.") ? null
                    : JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token.substring(7)), StandardCharsets.UTF_8)).getAsJsonObject();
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
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonObject body;
        final JsonObject user;
        String[] groups;

        Req(BackendServer server, HttpExchange ex, String path) throws IOException {
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                if (!pair.isEmpty()) query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            JsonElement parsed = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            user = server.store.userForToken(auth == null ? null : auth.replaceFirst("^(Bearer|Token) +", ""));
        }

        long id(int i) {
            return Docs.parse(groups[i], -1);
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
