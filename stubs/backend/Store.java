// Part of the stand-in for the app's REST backend: its in-memory data, one table per resource type,
// seeded from seed.json. Keys starting with "_" are kept from every answer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    /** type -> (relationship key -> related type, or "type@table" when it is read from another table) */
    final JsonObject relations;
    private final Map<String, Long> nextIds = new LinkedHashMap<>();

    Store(JsonObject seed) {
        relations = seed.remove("relations").getAsJsonObject();
        // start/end/post times and *_at below 10^9 in the seed are seconds from 00:00 UTC of today's date
        // in the seeded events' time zone, so the agenda's "today" is the seed's first day at any hour
        long day0 = LocalDate.now(ZoneId.of("Europe/Berlin")).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : table.getValue().getAsJsonArray()) {
                JsonObject row = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> f : new ArrayList<>(row.entrySet())) {
                    String k = f.getKey();
                    if ((k.endsWith("t_time") || k.endsWith("d_time") || k.endsWith("_at")) && f.getValue().isJsonPrimitive()
                            && f.getValue().getAsJsonPrimitive().isNumber() && Math.abs(f.getValue().getAsLong()) < 1_000_000_000L) {
                        row.addProperty(k, day0 + f.getValue().getAsLong());
                    }
                }
                row.addProperty("_updated", now);
                rows.add(row);
            }
            tables.put(table.getKey(), rows);
        }
    }

    // region tables
    List<JsonObject> all(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    JsonObject get(String table, long id) {
        for (JsonObject row : all(table)) {
            if (row.get("id").getAsLong() == id) return row;
        }
        return null;
    }

    JsonObject need(String table, long id) {
        JsonObject row = get(table, id);
        if (row == null) throw notFound(table + " " + id);
        return row;
    }

    List<JsonObject> where(String table, String key, long value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : all(table)) {
            if (num(row, key) == value) out.add(row);
        }
        return out;
    }

    JsonObject first(String table, String key, long value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    JsonObject add(String table, JsonObject row) {
        long id = nextIds.computeIfAbsent(table, t -> {
            long max = 0;
            for (JsonObject r : all(t)) max = Math.max(max, r.get("id").getAsLong());
            return max + 1;
        });
        nextIds.put(table, id + 1);
        row.addProperty("id", id);
        touch(row);
        all(table).add(row);
        return row;
    }

    void remove(String table, JsonObject row) {
        all(table).remove(row);
    }

    static JsonObject touch(JsonObject row) {
        row.addProperty("_updated", System.currentTimeMillis());
        return row;
    }
    // endregion

    // region values
    /** A row from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], BackendServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static BackendServer.Fail notFound(String what) {
        return new BackendServer.Fail(404, "4040", what + " not found");
    }

    static long num(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean has(JsonArray ids, long id) {
        for (JsonElement e : ids) {
            if (e.getAsLong() == id) return true;
        }
        return false;
    }

    static JsonArray ids(JsonObject row, String key) {
        JsonElement e = row.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            row.add(key, a);
            return a;
        }
        return e.getAsJsonArray();
    }
    // endregion

    /** The user an Authorization value stands for: the token this server gave out, or a stand-in ID token. */
    JsonObject userForToken(String token) {
        if (token == null || token.isEmpty()) return null;
        JsonObject claims = BackendServer.decodeIdToken(token);
        for (JsonObject u : all("user")) {
            if (claims == null ? token.equals(text(u, "_token"))
                    : !text(claims, "uid").isEmpty() && text(u, "uid").equals(text(claims, "uid"))
                    || !text(claims, "email").isEmpty() && text(u, "email").equalsIgnoreCase(text(claims, "email"))) {
                return u;
            }
        }
        return null;
    }
}
