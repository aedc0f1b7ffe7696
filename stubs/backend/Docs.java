// Part of the stand-in for the app's REST backend: renders rows as JSON:API documents (data,
// included, relationships, links.next, meta.pagination) and as the older ret_code envelopes.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
        doc.add("data", row == null ? null : resource(s, type, row, included, new HashSet<>()));
        doc.add("included", included);
        return doc;
    }

    /** One page of rows (query "page", 1-based, and "per_page"), with links.next as the query suffix the app appends. */
    static JsonObject many(Store s, String type, List<JsonObject> rows, BackendServer.Req r) {
        int page = (int) Math.max(1, parse(r.q("page"), 1));
        int size = (int) Math.max(1, parse(r.q("per_page"), PAGE_SIZE));
        int from = Math.min(rows.size(), (page - 1) * size);
        int to = Math.min(rows.size(), from + size);
        JsonObject doc = new JsonObject();
        JsonArray data = new JsonArray();
        JsonArray included = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject row : rows.subList(from, to)) data.add(resource(s, type, row, included, seen));
        doc.add("data", data);
        doc.add("included", included);
        JsonObject links = new JsonObject();
        links.addProperty("self", "?" + pageQuery(r, page));
        if (to < rows.size()) links.addProperty("next", "?" + pageQuery(r, page + 1));
        doc.add("links", links);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", rows.size());
        pagination.addProperty("total_pages", (rows.size() + size - 1) / size);
        JsonObject meta = new JsonObject();
        meta.add("pagination", pagination);
        meta.addProperty("last_updated_at", System.currentTimeMillis());
        doc.add("meta", meta);
        return doc;
    }

    static JsonObject withMeta(JsonObject doc, String key, JsonElement value) {
        JsonObject meta = doc.has("meta") ? doc.getAsJsonObject("meta") : new JsonObject();
        meta.add(key, value);
        doc.add("meta", meta);
        return doc;
    }

    private static String pageQuery(BackendServer.Req r, int page) {
        Map<String, String> q = new LinkedHashMap<>(r.query);
        q.put("page", String.valueOf(page));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static JsonObject resource(Store s, String type, JsonObject row, JsonArray included, Set<String> seen) {
        seen.add(type + ":" + row.get("id").getAsString());
        JsonObject spec = s.relations.has(type) ? s.relations.getAsJsonObject(type) : new JsonObject();
        JsonObject res = new JsonObject();
        res.addProperty("type", type);
        res.addProperty("id", row.get("id").getAsString());
        JsonObject attributes = new JsonObject();
        JsonObject relationships = new JsonObject();
        for (Map.Entry<String, JsonElement> f : row.entrySet()) {
            String k = f.getKey();
            if (k.equals("id") || k.startsWith("_")) continue;
            if (!spec.has(k)) {
                attributes.add(k, f.getValue());
                continue;
            }
            String[] target = spec.get(k).getAsString().split("@");
            String table = target.length > 1 ? target[1] : target[0];
            JsonObject rel = new JsonObject();
            if (f.getValue().isJsonArray()) {
                JsonArray data = new JsonArray();
                for (JsonElement id : f.getValue().getAsJsonArray()) {
                    data.add(link(s, target[0], table, id.getAsLong(), included, seen));
                }
                rel.add("data", data);
            } else if (!f.getValue().isJsonNull()) {
                rel.add("data", link(s, target[0], table, f.getValue().getAsLong(), included, seen));
            }
            relationships.add(k, rel);
        }
        res.add("attributes", attributes);
        res.add("relationships", relationships);
        return res;
    }

    private static JsonObject link(Store s, String type, String table, long id, JsonArray included, Set<String> seen) {
        JsonObject ident = new JsonObject();
        ident.addProperty("type", type);
        ident.addProperty("id", String.valueOf(id));
        JsonObject row = s.get(table, id);
        if (row != null && !seen.contains(type + ":" + id)) included.add(resource(s, type, row, included, seen));
        return ident;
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

    /** A row as a plain object, its relationships filled in with the related rows. */
    static JsonObject plain(Store s, String type, JsonObject row) {
        return plain(s, type, row, 2);
    }

    static JsonArray plainList(Store s, String type, List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(plain(s, type, row));
        return out;
    }

    private static JsonObject plain(Store s, String type, JsonObject row, int depth) {
        JsonObject spec = s.relations.has(type) ? s.relations.getAsJsonObject(type) : new JsonObject();
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> f : row.entrySet()) {
            String k = f.getKey();
            if (k.startsWith("_")) continue;
            if (!spec.has(k) || depth == 0 || f.getValue().isJsonNull()) {
                out.add(k, f.getValue());
                continue;
            }
            String[] target = spec.get(k).getAsString().split("@");
            String table = target.length > 1 ? target[1] : target[0];
            if (f.getValue().isJsonArray()) {
                JsonArray list = new JsonArray();
                for (JsonElement id : f.getValue().getAsJsonArray()) {
                    JsonObject related = s.get(table, id.getAsLong());
                    if (related != null) list.add(plain(s, target[0], related, depth - 1));
                }
                out.add(k, list);
            } else {
                JsonObject related = s.get(table, f.getValue().getAsLong());
                out.add(k, related == null ? null : plain(s, target[0], related, depth - 1));
            }
        }
        return out;
    }
    // endregion

    static long parse(String v, long fallback) {
        try {
            return v == null ? fallback : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
