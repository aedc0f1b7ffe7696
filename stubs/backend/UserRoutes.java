// Part of the stand-in for the app's REST backend: sign-in with the Firebase Auth stand-in's ID
// token, the user's profile and account, connections and meetings.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Docs.env;
import static backend.Docs.many;
import static backend.Docs.one;
import static backend.Docs.plain;
import static backend.Docs.plainList;
import static backend.Store.num;
import static backend.Store.text;

final class UserRoutes {

    private static final String[] PROFILE = {"first_name", "last_name", "title", "company", "bio", "picture_url",
            "place_address", "place_id", "email"};

    private UserRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;

        // region sign-in and account
        s.on("POST", "users/continue", r -> {
            String email = r.str("email");
            JsonObject user = find(st, email, r.str("provider"), r.str("uid"));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("email", email);
                user.addProperty("provider", r.str("provider"));
                user.addProperty("provider_uid", r.str("uid"));
                user.addProperty("is_ghost", true);
                st.add("user", user);
                return env("20101011", "user", plain(st, "user", user));
            }
            return env(user.get("is_ghost").getAsBoolean() ? "20101012" : "20101013", "user", plain(st, "user", user));
        });
        s.on("POST", "users/login", r -> {
            JsonObject claims = claims(r);
            JsonObject user = st.userForToken(r.str("token"));
            if (user == null) throw new BackendServer.Fail(404, "4107", "No user for this sign-in");
            user.addProperty("uid", text(claims, "uid"));
            if (r.str("notification_key") != null) user.addProperty("_notification_key", r.str("notification_key"));
            return env("2107", "user", self(st, user));
        });
        s.on("POST", "users", r -> {
            JsonObject claims = claims(r);
            JsonObject user = r.str("ghost_id") == null ? null : st.get("user", Long.parseLong(r.str("ghost_id")));
            if (user == null) user = find(st, text(claims, "email"), r.str("provider"), r.str("provider_uid"));
            if (user == null) user = st.add("user", new JsonObject());
            for (String key : PROFILE) {
                if (r.body.has(key)) user.add(key, r.body.get(key));
            }
            user.addProperty("uid", text(claims, "uid"));
            user.addProperty("email", text(claims, "email"));
            user.addProperty("provider", r.str("provider"));
            user.addProperty("provider_uid", r.str("provider_uid"));
            user.addProperty("is_ghost", false);
            user.addProperty("_notification_key", r.str("notification_key"));
            Store.touch(user);
            return env("2106", "user", self(st, user));
        });
        s.on("POST", "users/custom_token", r -> customToken(st, r));
        s.on("POST", "users/sso_token", r -> customToken(st, r));
        s.on("POST", "users/forgot_password", r -> {
            if (find(st, r.str("email"), null, null) == null) throw new BackendServer.Fail(404, "4107", "No user with this e-mail");
            return env("2113", null, null);
        });
        s.on("POST", "users/logout", r -> {
            r.me().remove("_token");
            r.me().remove("_notification_key");
            return env(null, null, null);
        });
        s.on("GET", "users/terms_version", r -> {
            JsonObject o = env("25001", null, null);
            o.addProperty("version", num(st.all("terms").get(0), "version"));
            o.addProperty("user_version", num(r.me(), "terms_version"));
            return o;
        });
        s.on("POST", "users/terms_version", r -> {
            r.me().addProperty("terms_version", r.body.get("version").getAsLong());
            return env("25002", null, null);
        });
        s.on("GET", "users/me", r -> env("2102", "user", self(st, r.me())));
        s.on("GET", "users/{}", r -> env("2101", "user", r.id(0) == r.myId() ? self(st, r.me()) : plain(st, "user", st.need("user", r.id(0)))));
        s.on("PUT", "users/{}", r -> {
            JsonObject user = own(r);
            JsonObject src = r.body.has("user") ? r.body.getAsJsonObject("user") : r.body;
            for (String key : PROFILE) {
                if (src.has(key)) user.add(key, src.get(key));
            }
            if (r.str("notification_key") != null) user.addProperty("_notification_key", r.str("notification_key"));
            return env("2101", "user", self(st, Store.touch(user)));
        });
        s.on("DELETE", "users/{}", r -> {
            JsonObject user = own(r);
            long id = user.get("id").getAsLong();
            st.remove("user", user);
            st.all("attendee").removeIf(a -> num(a, "user") == id);
            st.all("connection").removeIf(c -> num(c, "source_id") == id || num(c, "target_id") == id);
            return env(null, null, null);
        });
        // endregion

        // region connections
        s.on("GET", "v4/connections", r -> many(st, "connection", connections(st, r.myId(), "accepted", 0), r));
        s.on("GET", "v4/connections/incoming", r -> many(st, "connection", connections(st, r.myId(), "pending", 2), r));
        s.on("GET", "v4/connections/outgoing", r -> many(st, "connection", connections(st, r.myId(), "pending", 1), r));
        s.on("GET", "v4/connections/{}", r -> one(st, "connection", view(needConnection(st, r), r.myId())));
        s.on("POST", "v4/connections", r -> {
            long other = r.body.get("user_id").getAsLong();
            st.need("user", other);
            JsonObject c = connection(st, r.myId(), other);
            String code;
            if (c == null) {
                c = new JsonObject();
                c.addProperty("source_id", r.myId());
                c.addProperty("target_id", other);
                c.addProperty("status", "pending");
                c.addProperty("created_at", System.currentTimeMillis() / 1000);
                st.add("connection", c);
                code = "22004";
            } else if (text(c, "status").equals("pending") && num(c, "target_id") == r.myId()) {
                c.addProperty("status", "accepted");
                c.addProperty("connected_at", System.currentTimeMillis() / 1000);
                code = "22006";
            } else {
                code = text(c, "status").equals("pending") ? "22002" : "22003";
            }
            connectionChanged(s, Store.touch(c));
            return Docs.withMeta(one(st, "connection", view(c, r.myId())), "code", new JsonPrimitive(code));
        });
        s.on("DELETE", "v4/connections/{}", r -> {
            JsonObject c = needConnection(st, r);
            String code = text(c, "status").equals("accepted") ? "22013" : num(c, "source_id") == r.myId() ? "22015" : "22014";
            st.remove("connection", c);
            connectionChanged(s, c);
            return Docs.withMeta(one(st, "connection", null), "code", new JsonPrimitive(code));
        });
        s.on("POST", "v4/connections/{}/note", r -> {
            JsonObject c = needConnection(st, r);
            String note = r.str("note");
            JsonObject notes = c.has("_notes") ? c.getAsJsonObject("_notes") : new JsonObject();
            notes.addProperty(String.valueOf(r.myId()), note);
            c.add("_notes", notes);
            connectionChanged(s, Store.touch(c));
            return Docs.withMeta(one(st, "connection", view(c, r.myId())), "code", new JsonPrimitive(note == null || note.isEmpty() ? "22011" : "22012"));
        });
        s.on("POST", "v4/connections/{}/bookmark", r -> {
            JsonObject c = needConnection(st, r);
            JsonArray by = Store.ids(c, "_bookmarked_by");
            boolean on = r.body.get("is_bookmarked").getAsBoolean();
            by.remove(new JsonPrimitive(r.myId()));
            if (on) by.add(r.myId());
            connectionChanged(s, Store.touch(c));
            return Docs.withMeta(one(st, "connection", view(c, r.myId())), "code", new JsonPrimitive(on ? "22009" : "22010"));
        });
        // endregion

        // region meetings
        s.on("GET", "meetings", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject m : st.all("meeting")) {
                if (num(m, "source_id") == r.myId() || num(m, "target_id") == r.myId()) rows.add(m);
            }
            return env(null, "meetings", plainList(st, "meeting", rows));
        });
        s.on("GET", "v4/meetings/{}", r -> one(st, "meeting", meeting(st, r, r.id(0))));
        s.on("POST", "meetings/offer", r -> {
            JsonObject m = new JsonObject();
            m.addProperty("source_id", r.myId());
            for (String key : new String[]{"target_id", "conversation_id", "name", "start_time", "duration", "location", "timezone"}) {
                m.add(key, r.body.get(key));
            }
            st.need("user", num(m, "target_id"));
            m.addProperty("status", "pending");
            meetingChanged(s, st.add("meeting", m));
            return env("23001", null, null);
        });
        s.on("POST", "meetings/respond", r -> {
            JsonObject m = meeting(st, r, r.body.get("meeting_id").getAsLong());
            if (num(m, "target_id") != r.myId()) throw new BackendServer.Fail(403, "4002", "Not your meeting to answer");
            if (!text(m, "status").equals("pending")) return env("23003", null, null);
            boolean accept = r.body.get("accept").getAsBoolean();
            m.addProperty("status", accept ? "accepted" : "declined");
            meetingChanged(s, Store.touch(m));
            return env(accept ? "23002" : "23004", null, null);
        });
        s.on("DELETE", "meetings/{}", r -> {
            JsonObject m = meeting(st, r, r.id(0));
            st.remove("meeting", m);
            meetingChanged(s, m);
            return env(null, null, null);
        });
        // endregion
    }

    // region users
    private static JsonObject claims(BackendServer.Req r) {
        JsonObject claims = BackendServer.decodeIdToken(r.str("token"));
        if (claims == null) throw new BackendServer.Fail(401, "4108", "Not a Firebase ID token");
        return claims;
    }

    private static JsonObject find(Store st, String email, String provider, String providerUid) {
        for (JsonObject u : st.all("user")) {
            if (email != null && !email.isEmpty() ? text(u, "email").equalsIgnoreCase(email)
                    : providerUid != null && providerUid.equals(text(u, "provider_uid")) && text(u, "provider").equals(provider)) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user's own record, with the API token the app sends back as Authorization. */
    private static JsonObject self(Store st, JsonObject user) {
        if (!user.has("_token")) user.addProperty("_token", "api." + UUID.randomUUID());
        JsonObject o = plain(st, "user", user);
        o.add("token", user.get("_token"));
        return o;
    }

    private static JsonObject own(BackendServer.Req r) {
        if (r.id(0) != r.myId()) throw new BackendServer.Fail(403, "4002", "Not your account");
        return r.me();
    }

    private static JsonElement customToken(Store st, BackendServer.Req r) {
        JsonObject user = find(st, r.str("email"), null, null);
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", user != null && user.has("uid") ? text(user, "uid") : r.str("uid"));
        claims.addProperty("email", r.str("email"));
        claims.addProperty("name", user == null ? "" : (text(user, "first_name") + " " + text(user, "last_name")).trim());
        JsonObject o = env(null, null, null);
        o.addProperty("custom_token", BackendServer.encodeIdToken(claims));
        return o;
    }
    // endregion

    // region connections, meetings
    private static JsonObject connection(Store st, long me, long other) {
        for (JsonObject c : st.all("connection")) {
            if (num(c, "source_id") == me && num(c, "target_id") == other || num(c, "source_id") == other && num(c, "target_id") == me) return c;
        }
        return null;
    }

    private static JsonObject needConnection(Store st, BackendServer.Req r) {
        JsonObject c = connection(st, r.myId(), r.id(0));
        if (c == null) throw new BackendServer.Fail(404, "42008", "Connection not found");
        return c;
    }

    /** side 0: either, 1: I sent it, 2: I received it */
    private static List<JsonObject> connections(Store st, long me, String status, int side) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : st.all("connection")) {
            boolean mine = side != 2 && num(c, "source_id") == me || side != 1 && num(c, "target_id") == me;
            if (mine && text(c, "status").equals(status)) rows.add(view(c, me));
        }
        return rows;
    }

    /** A connection as one side sees it: the other user, and that side's note and bookmark. */
    private static JsonObject view(JsonObject c, long me) {
        JsonObject o = c.deepCopy();
        o.addProperty("user", num(c, "source_id") == me ? num(c, "target_id") : num(c, "source_id"));
        JsonElement note = c.has("_notes") ? c.getAsJsonObject("_notes").get(String.valueOf(me)) : null;
        o.add("note", note);
        o.addProperty("is_bookmarked", Store.has(Store.ids(c, "_bookmarked_by"), me));
        return o;
    }

    private static void connectionChanged(BackendServer s, JsonObject c) {
        long source = num(c, "source_id");
        long target = num(c, "target_id");
        s.changed("v4/user_dependent/" + source + "/connection/set/single_item/" + target, change(target));
        s.changed("v4/user_dependent/" + target + "/connection/set/single_item/" + source, change(source));
    }

    private static JsonObject meeting(Store st, BackendServer.Req r, long id) {
        JsonObject m = st.need("meeting", id);
        if (num(m, "source_id") != r.myId() && num(m, "target_id") != r.myId()) throw new BackendServer.Fail(404, "4040", "meeting not found");
        return m;
    }

    private static void meetingChanged(BackendServer s, JsonObject m) {
        long id = m.get("id").getAsLong();
        s.changed("v4/user_dependent/" + num(m, "source_id") + "/meeting/set/single_item/" + id, change(id));
        s.changed("v4/user_dependent/" + num(m, "target_id") + "/meeting/set/single_item/" + id, change(id));
    }

    private static Map<String, Object> change(long id) {
        Map<String, Object> change = new HashMap<>();
        change.put("id", id);
        change.put("last_updated_at", System.currentTimeMillis());
        return change;
    }
    // endregion
}
