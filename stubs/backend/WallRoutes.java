// Part of the stand-in for the app's REST backend: an event wall's posts, likes, comments and reports.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Docs.many;
import static backend.Docs.one;
import static backend.Store.num;

final class WallRoutes {

    private static final String POSTS = "v4/events/{}/components/{}/posts";

    private WallRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;
        s.on("GET", POSTS, r -> {
            EventRoutes.comp(st, r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject post : st.where("post", "component_id", r.id(1))) {
                if (!Store.has(Store.ids(post, "_reporters"), r.myId())) rows.add(post);
            }
            rows.sort(Comparator.comparingLong((JsonObject p) -> num(p, "created_at")).reversed());
            return many(st, "post", rows, r);
        });
        s.on("POST", POSTS, r -> {
            EventRoutes.comp(st, r);
            String caption = r.str("caption");
            if ((caption == null || caption.trim().isEmpty()) && r.str("picture_url") == null) throw new BackendServer.Fail(422, "4104", "The post is empty");
            JsonObject post = st.add("post", Store.obj("event_id", r.id(0), "component_id", r.id(1), "caption", r.str("caption"),
                    "picture_url", r.str("picture_url"), "created_at", Store.now(), "like_count", 0, "comment_count", 0, "user", r.myId(),
                    "attendee_id", EventRoutes.need(EventRoutes.attendeeOf(st, r.id(0), r.myId())).get("id")));
            emit(s, r, "post", post, null, 0);
            return one(st, "post", post);
        });
        s.on("GET", POSTS + "/{}", r -> one(st, "post", post(st, r)));
        s.on("DELETE", POSTS + "/{}", r -> {
            JsonObject post = post(st, r);
            if (num(post, "user") != r.myId()) throw new BackendServer.Fail(403, "4002", "Not your post");
            st.remove("post", post);
            st.all("comment").removeIf(c -> num(c, "post_id") == post.get("id").getAsLong());
            emit(s, r, "post", post, null, 0);
            return one(st, "post", null);
        });
        s.on("POST", POSTS + "/{}/report", r -> {
            JsonObject post = post(st, r);
            JsonArray reporters = Store.ids(post, "_reporters");
            if (!Store.has(reporters, r.myId())) reporters.add(r.myId());
            return one(st, "post", Store.touch(post));
        });
        s.on("POST", POSTS + "/{}/like", r -> {
            JsonObject post = post(st, r);
            JsonArray likers = Store.ids(post, "_likers");
            boolean liked = r.body.get("is_liked").getAsBoolean();
            likers.remove(new JsonPrimitive(r.myId()));
            if (liked) likers.add(r.myId());
            post.addProperty("like_count", likers.size());
            emit(s, r, "post_like", Store.touch(post), "like_count", likers.size());
            return one(st, "post", post);
        });
        s.on("GET", POSTS + "/{}/likes", r -> {
            JsonObject post = post(st, r);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement id : Store.ids(post, "_likers")) {
                JsonObject attendee = EventRoutes.attendeeOf(st, r.id(0), id.getAsLong());
                if (attendee != null) rows.add(attendee);
            }
            return many(st, "mini_attendee", rows, r);
        });
        s.on("GET", POSTS + "/{}/comments", r -> {
            List<JsonObject> rows = st.where("comment", "post_id", post(st, r).get("id").getAsLong());
            rows.sort(Comparator.comparingLong((JsonObject c) -> num(c, "created_at")).reversed());
            return many(st, "comment", rows, r);
        });
        s.on("POST", POSTS + "/{}/comments", r -> {
            JsonObject post = post(st, r);
            String caption = r.str("caption");
            if (caption == null || caption.trim().isEmpty()) throw new BackendServer.Fail(422, "4105", "The comment is empty");
            JsonObject comment = st.add("comment", Store.obj("post_id", post.get("id"), "caption", caption.trim(), "created_at", Store.now(), "user", r.myId(),
                    "attendee_id", EventRoutes.need(EventRoutes.attendeeOf(st, r.id(0), r.myId())).get("id")));
            counted(s, r, post);
            emit(s, r, "comment", comment, null, 0);
            return Docs.withMeta(one(st, "comment", comment), "post", one(st, "post", post));
        });
        s.on("DELETE", POSTS + "/{}/comments/{}", r -> {
            JsonObject post = post(st, r);
            JsonObject comment = st.need("comment", r.id(3));
            if (num(comment, "post_id") != post.get("id").getAsLong()) throw Store.notFound("Comment on this post");
            if (num(comment, "user") != r.myId() && num(post, "user") != r.myId()) throw new BackendServer.Fail(403, "4002", "Not your comment");
            st.remove("comment", comment);
            counted(s, r, post);
            emit(s, r, "comment", comment, null, 0);
            boolean mine = false;
            for (JsonObject c : st.where("comment", "post_id", post.get("id").getAsLong())) mine |= num(c, "user") == r.myId();
            return Docs.withMeta(one(st, "post", post), "comment_exists", new JsonPrimitive(mine));
        });
    }

    private static JsonObject post(Store st, BackendServer.Req r) {
        JsonObject post = st.need("post", r.id(2));
        if (num(post, "component_id") != EventRoutes.comp(st, r)) throw Store.notFound("Post on this wall");
        return post;
    }

    private static void counted(BackendServer s, BackendServer.Req r, JsonObject post) {
        long count = s.store.where("comment", "post_id", post.get("id").getAsLong()).size();
        post.addProperty("comment_count", count);
        emit(s, r, "post_comment", Store.touch(post), "comment_count", count);
    }

    private static void emit(BackendServer s, BackendServer.Req r, String key, JsonObject row, String countKey, long count) {
        Map<String, Object> change = EventRoutes.record(row, r.id(0));
        change.put("component_id", r.id(1));
        if (countKey != null) change.put(countKey, count);
        // a post or comment gone from its table is a removal
        if (countKey == null && s.store.get(key, row.get("id").getAsLong()) == null) change.put("type", 2);
        s.changed("v4/event_dependent/" + r.id(0) + "/" + key + "/set/single_item/" + row.get("id").getAsLong(), change);
    }
}
