// Part of the stand-in for the app's REST backend: renders rows as JSON:API documents (data,
// included, relationships, links.next, meta.pagination) and as the older ret_code envelopes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Docs {

    static final int PAGE_SIZE = 20;

    private Docs() {
    }

    // region JSON:API
    static JsonObject one(Store s, String type, JsonObject row) {
        JsonObject doc = new JsonObject();
        JsonArray included = new JsonArray();
        doc.add("data", row == null ? JsonNull.INSTANCE : resource(s, type, row, included, new HashSet<>()));
        doc.add("included", included);
        return doc;
    }

    /** One page of rows (query "page", 1-based, and "per_page"; all rows when r is null), links.next being the query the app appends. */
    static JsonObject many(Store s, String type, List<JsonObject> rows, BackendServer.Req r) {
        int page = r == null ? 1 : (int) Math.max(1, parse(r.q("page"), 1));
        int size = r == null ? Math.max(1, rows.size()) : (int) Math.max(1, parse(r.q("per_page"), PAGE_SIZE));
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        JsonObject doc = one(s, type, null);
        JsonArray data = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject row : rows.subList(from, to)) data.add(resource(s, type, row, doc.getAsJsonArray("included"), seen));
        doc.add("data", data);
        if (r != null && to < rows.size()) doc.add("links", Store.obj("next", "?" + pageQuery(r, page + 1)));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", rows.size());
        pagination.addProperty("total_pages", (rows.size() + size - 1) / size);
        withMeta(doc, "pagination", pagination);
        return withMeta(doc, "last_updated_at", new JsonPrimitive(System.currentTimeMillis()));
    }

    static JsonObject withMeta(JsonObject doc, String key, JsonElement value) {
        if (!doc.has("meta")) doc.add("meta", new JsonObject());
        doc.getAsJsonObject("meta").add(key, value);
        return doc;
    }

    private static String pageQuery(BackendServer.Req r, int page) {
        Map<String, String> q = new LinkedHashMap<>(r.query);
        q.put("page", String.valueOf(page));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static JsonObject resource(Store s, String type, JsonObject row, JsonArray included, Set<String> seen) {
        seen.add(type + ":" + row.get("id").getAsString());
        JsonObject res = new JsonObject();
        res.addProperty("type", type);
        res.addProperty("id", row.get("id").getAsString());
        JsonObject attributes = new JsonObject();
        JsonObject relationships = new JsonObject();
        walk(s, type, row, (k, v, target, related) -> {
            if (target == null) {
                if (!k.equals("id")) attributes.add(k, v);
                return;
            }
            JsonArray data = new JsonArray();
            for (int i = 0; i < related.length; i++) {
                JsonObject ident = new JsonObject();
                ident.addProperty("type", target);
                ident.addProperty("id", ids(v).get(i).getAsString());
                data.add(ident);
                if (related[i] != null && !seen.contains(target + ":" + ident.get("id").getAsString())) {
                    included.add(resource(s, target, related[i], included, seen));
                }
            }
            JsonObject rel = new JsonObject();
            rel.add("data", v.isJsonArray() ? data : data.get(0));
            relationships.add(k, rel);
        });
        res.add("attributes", attributes);
        res.add("relationships", relationships);
        return res;
    }
    // endregion

    // region envelopes
    static JsonObject env(String retCode, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("ret_code", retCode);
        o.addProperty("ret_message", "");
        if (key != null) o.add(key, value);
        return o;
    }

    /** A refusal in the ret_code envelope, with a plain message. */
    static JsonObject refusal(String retCode, String retMessage, String key, JsonElement value) {
        JsonObject o = env(retCode, key, value);
        o.addProperty("ret_message", retMessage);
        return o;
    }

    /** A row as a plain object, its relationships filled in with the related rows (two levels). */
    static JsonObject plain(Store s, String type, JsonObject row) {
        return plain(s, type, row, 2);
    }

    static JsonArray plainList(Store s, String type, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(plain(s, type, row));
        return out;
    }

    private static JsonObject plain(Store s, String type, JsonObject row, int depth) {
        JsonObject out = new JsonObject();
        walk(s, type, row, (k, v, target, related) -> {
            if (target == null || depth == 0) {
                out.add(k, v);
                return;
            }
            JsonArray list = new JsonArray();
            for (JsonObject r : related) {
                if (r != null) list.add(plain(s, target, r, depth - 1));
            }
            out.add(k, v.isJsonArray() ? list : list.size() > 0 ? list.get(0) : JsonNull.INSTANCE);
        });
        return out;
    }
    // endregion

    private interface Field {
        void accept(String key, JsonElement value, String targetType, JsonObject[] related);
    }

    // Calls back for each shown field; a relationship (seed "relations": type -> key -> "type" or "type@table") comes with its rows.
    private static void walk(Store s, String type, JsonObject row, Field field) {
        JsonObject spec = s.relations.has(type) ? s.relations.getAsJsonObject(type) : new JsonObject();
        for (Map.Entry<String, JsonElement> f : row.entrySet()) {
            String k = f.getKey();
            JsonElement v = f.getValue();
            if (k.startsWith("_")) continue;
            if (!spec.has(k) || v.isJsonNull()) {
                field.accept(k, v, null, null);
                continue;
            }
            String[] target = spec.get(k).getAsString().split("@");
            JsonArray ids = ids(v);
            JsonObject[] related = new JsonObject[ids.size()];
            for (int i = 0; i < related.length; i++) related[i] = s.get(target[target.length - 1], ids.get(i).getAsLong());
            field.accept(k, v, target[0], related);
        }
    }

    private static JsonArray ids(JsonElement v) {
        if (v.isJsonArray()) return v.getAsJsonArray();
        JsonArray one = new JsonArray();
        one.add(v);
        return one;
    }

    static long parse(String v, long fallback) {
        try {
            return v == null ? fallback : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
