// Part of the stand-in for the app's REST backend: sign-in with the Firebase Auth stand-in's ID
// token, the user's profile and account, connections and meetings.
package backend;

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

/**
 * Registers route handlers on the server for sign-in, the user's own profile and account,
 * connections and meetings; each handler reads the request and the shared Store and answers with
 * an envelope built by the Docs helpers. Sign-in routes match a user by e-mail, or by provider and
 * provider uid when no e-mail is given. self gives the user a random API token in _token if it has
 * none yet. A connection is looked up by the other user's id through the sum of its source and
 * target ids, and its view replaces the row id with that other id. Changes to connections and
 * meetings are announced through changed on both sides' user_dependent paths, with type 1 while
 * the row still exists and 2 once it is removed.
 */
final class UserRoutes {

    private static final String[] PROFILE = {"first_name", "last_name", "title", "company", "bio", "picture_url", "place_address", "place_id", "accounts"};

    private UserRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;

        // region sign-in and account
        s.on("POST", "users/continue", r -> {
            if (r.str("uid") == null && (r.str("email") == null || r.str("email").trim().isEmpty())) throw new BackendServer.Fail(422, "4105", "The e-mail is empty");
            JsonObject user = find(st, r.str("email"), r.str("provider"), r.str("uid"));
            if (user != null) return env(user.get("is_ghost").getAsBoolean() ? "20101012" : "20101013", "user", plain(st, "user", user));
            user = st.add("user", Store.obj("email", r.str("email"), "provider", r.str("provider"), "provider_uid", r.str("uid"), "is_ghost", true));
            return env("20101011", "user", plain(st, "user", user));
        });
        s.on("POST", "users/login", r -> {
            JsonObject claims = claims(r);
            JsonObject user = st.userForToken(r.str("token"));
            if (user == null) throw new BackendServer.Fail(404, "4107", "No user for this sign-in");
            user.addProperty("uid", text(claims, "uid"));
            return self(st, r, user, "2107");
        });
        s.on("POST", "users", r -> {
            JsonObject claims = claims(r);
            JsonObject user = r.str("ghost_id") == null ? null : st.get("user", Docs.parse(r.str("ghost_id"), -1));
            if (user == null) user = find(st, text(claims, "email"), r.str("provider"), r.str("provider_uid"));
            if (user == null) user = st.add("user", new JsonObject());
            for (String key : new String[]{"uid", "email"}) user.add(key, claims.get(key));
            for (String key : new String[]{"provider", "provider_uid"}) user.add(key, r.body.get(key));
            user.addProperty("is_ghost", false);
            return self(st, r, profile(user, r.body), "2106");
        });
        s.on("POST", "users/custom_token", r -> {
            JsonObject member = "linkedin".equals(r.str("type")) ? s.linkedIn.member(r.str("token")) : null;
            if (member == null || !text(member, "id").equals(r.str("uid")) || !text(member, "email").equalsIgnoreCase(r.str("email"))) {
                throw new BackendServer.Fail(401, "4108", "Not a valid sign-in for this account");
            }
            return customToken(st, r);
        });
        s.on("POST", "users/sso_token", r -> {
            JsonObject claims = claims(r);
            if (!text(claims, "uid").equals(r.str("uid")) || !text(claims, "email").equalsIgnoreCase(r.str("email"))) {
                throw new BackendServer.Fail(401, "4108", "Not a valid sign-in for this account");
            }
            return customToken(st, r);
        });
        s.on("POST", "users/forgot_password", r -> {
            if (find(st, r.str("email"), null, null) == null) throw new BackendServer.Fail(404, "4203", "No account uses " + r.str("email"));
            return env("2113", null, null);
        });
        s.on("POST", "users/logout", r -> {
            r.me().remove("_token");
            r.me().remove("_notification_key");
            return env(null, null, null);
        });
        s.on("GET", "users/me", r -> self(st, r, r.me(), "2102"));
        s.on("GET", "users/{}", r -> r.id(0) == r.myId() ? self(st, r, r.me(), "2101") : env("2101", "user", plain(st, "user", st.need("user", r.id(0)))));
        s.on("PUT", "users/{}", r -> self(st, r, profile(own(r), r.body.has("user") ? r.body.getAsJsonObject("user") : r.body), "2101"));
        s.on("DELETE", "users/{}", r -> {
            long id = own(r).get("id").getAsLong();
            st.remove("user", r.me());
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
            long other = st.need("user", r.body.get("user_id").getAsLong()).get("id").getAsLong();
            JsonObject c = connection(st, r.myId(), other);
            String code = c == null ? "22004" : text(c, "status").equals("accepted") ? "22003" : num(c, "target_id") == r.myId() ? "22006" : "22002";
            if (c == null) c = st.add("connection", Store.obj("source_id", r.myId(), "target_id", other, "status", "pending", "created_at", Store.now()));
            if (code.equals("22006")) {
                c.addProperty("status", "accepted");
                c.addProperty("connected_at", Store.now());
            }
            changed(s, "connection", Store.touch(c), true);
            return Docs.withMeta(one(st, "connection", view(c, r.myId())), "code", new JsonPrimitive(code));
        });
        s.on("DELETE", "v4/connections/{}", r -> {
            JsonObject c = needConnection(st, r);
            String code = text(c, "status").equals("accepted") ? "22013" : num(c, "source_id") == r.myId() ? "22015" : "22014";
            st.remove("connection", c);
            changed(s, "connection", c, true);
            return Docs.withMeta(one(st, "connection", null), "code", new JsonPrimitive(code));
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
            JsonObject m = Store.obj("source_id", r.myId(), "status", "pending");
            for (String key : new String[]{"target_id", "conversation_id", "name", "start_time", "duration", "location", "timezone"}) {
                m.add(key, r.body.get(key));
            }
            st.need("user", num(m, "target_id"));
            changed(s, "meeting", st.add("meeting", m), false);
            return env("23001", null, null);
        });
        s.on("POST", "meetings/respond", r -> {
            JsonObject m = meeting(st, r, r.body.get("meeting_id").getAsLong());
            if (num(m, "target_id") != r.myId()) throw new BackendServer.Fail(403, "4002", "\"" + text(m, "name") + "\" is not a meeting request to you");
            if (!text(m, "status").equals("pending")) return env("23003", null, null);
            boolean accept = r.body.get("accept").getAsBoolean();
            m.addProperty("status", accept ? "accepted" : "declined");
            changed(s, "meeting", Store.touch(m), false);
            return env(accept ? "23002" : "23004", null, null);
        });
        s.on("DELETE", "meetings/{}", r -> {
            JsonObject m = meeting(st, r, r.id(0));
            st.remove("meeting", m);
            changed(s, "meeting", m, false);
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

    private static JsonObject profile(JsonObject user, JsonObject from) {
        for (String key : PROFILE) {
            if (from.has(key)) user.add(key, from.get(key));
        }
        return Store.touch(user);
    }

    /** The signed-in user's own record, with the API token the app sends back as Authorization. */
    private static JsonObject self(Store st, BackendServer.Req r, JsonObject user, String retCode) {
        if (!user.has("_token")) user.addProperty("_token", "api." + UUID.randomUUID());
        if (r.str("notification_key") != null) user.addProperty("_notification_key", r.str("notification_key"));
        JsonObject o = plain(st, "user", user);
        o.add("token", user.get("_token"));
        return env(retCode, "user", o);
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
        return env(null, "custom_token", new JsonPrimitive(BackendServer.encodeIdToken(claims)));
    }
    // endregion

    // region connections, meetings
    private static JsonObject connection(Store st, long me, long other) {
        for (JsonObject c : st.all("connection")) {
            if (num(c, "source_id") + num(c, "target_id") == me + other && (num(c, "source_id") == me || num(c, "target_id") == me)) return c;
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

    /** A connection as one side sees it: "user" is the other side, whose id is also its id (the app addresses a connection by it). */
    private static JsonObject view(JsonObject c, long me) {
        JsonObject o = c.deepCopy();
        long other = num(c, "source_id") + num(c, "target_id") - me;
        o.addProperty("id", other);
        o.addProperty("user", other);
        o.addProperty("is_bookmarked", Store.has(Store.ids(c, "_bookmarked_by"), me));
        return o;
    }

    private static JsonObject meeting(Store st, BackendServer.Req r, long id) {
        JsonObject m = st.need("meeting", id);
        if (num(m, "source_id") != r.myId() && num(m, "target_id") != r.myId()) throw Store.notFound("Meeting");
        return m;
    }

    // both sides' v4/user_dependent/{user}/{key} boards; a connection is keyed by the other user's id
    private static void changed(BackendServer s, String key, JsonObject row, boolean byOtherUser) {
        long[] sides = {num(row, "source_id"), num(row, "target_id")};
        for (int i = 0; i < 2; i++) {
            long id = byOtherUser ? sides[1 - i] : row.get("id").getAsLong();
            s.changed("v4/user_dependent/" + sides[i] + "/" + key + "/set/single_item/" + id, new HashMap<>(Map.of("id", id, "last_updated_at", System.currentTimeMillis(),
                    "type", s.store.get(key, row.get("id").getAsLong()) == null ? 2 : 1)));
        }
    }
    // endregion
}
