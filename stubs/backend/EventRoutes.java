// Part of the stand-in for the app's REST backend: events, joining, components and their content,
// attendees, Q&A, polls, streams, video rooms, the app's version and review, shake.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Docs.env;
import static backend.Docs.many;
import static backend.Docs.one;
import static backend.Docs.plain;
import static backend.Docs.plainList;
import static backend.Docs.refusal;
import static backend.Store.now;
import static backend.Store.num;
import static backend.Store.obj;
import static backend.Store.text;

final class EventRoutes {

    private static final String V4_COMPONENT = "v4/events/{}/components/{}";
    private static final String OLD_COMPONENT = "events/{}/components/{}";
    private static final String PARENT = "/(qa_item|polling_item|sessions/[^/]+|live_streams/[^/]+)";
    private static final String QA = V4_COMPONENT + PARENT + "/question_and_answer";
    private static final String POLLS = "v3/" + OLD_COMPONENT + PARENT + "/polls";
    private static final Map<String, Map<Long, Long>> WATCHERS = new HashMap<>();

    private EventRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;

        // region events
        s.on("GET", "v4/events", r -> many(st, "midi_event", st.all("event"), r));
        s.on("GET", "v4/events/attended", r -> {
            List<JsonObject> events = new ArrayList<>();
            for (JsonObject event : st.all("event")) {
                if (attendeeOf(st, event.get("id").getAsLong(), r.myId()) != null) events.add(event);
            }
            return many(st, "midi_event", events, r);
        });
        s.on("GET", "v4/events/{}", r -> one(st, "event", st.need("event", r.id(0))));
        s.on("GET", "events/{}/overview", r -> env("2306", "description", plain(st, "description", need(st.first("description", "event_id", r.id(0))))));
        s.on("GET", "v3/events/search", r -> {
            JsonArray found = new JsonArray();
            String text = r.q("query");
            for (JsonObject event : st.all("event")) {
                if (text != null ? named(st, event, text, r.q("search_type")) : code(event, r.q("access_code")) != null) {
                    found.add(plain(st, "event", event));
                }
            }
            if (text != null) return env("2301", "events", found);
            if (found.size() == 0) return refusal("4301", "No event has the access code \"" + r.query.getOrDefault("access_code", "") + "\"", "events", found);
            return env("2301", "events", found);
        });
        s.on("POST", "v3/events/{}/attendees", r -> join(st, r));
        s.on("POST", "events/{}/contact_planner", r -> {
            st.add("_access_request", obj("event_id", st.need("event", r.id(0)).get("id"), "user_id", r.myId(), "email", r.str("email")));
            return env("2414", null, null);
        });
        // endregion

        // region components
        s.on("GET", "v2/events/{}/components", r -> {
            List<JsonObject> rows = st.where("component", "event_id", r.id(0));
            rows.sort(Comparator.comparingLong(o -> num(o, "order_value")));
            return env(null, "components", plainList(st, "component", rows));
        });
        s.on("GET", "v2/events/{}/components/{}", r -> env(null, "component", plain(st, "component", st.need("component", comp(st, r)))));
        s.on("GET", V4_COMPONENT + "/user_specific", r -> userSpecific(st, r));
        for (String kind : new String[]{"session", "item"}) {
            s.on("GET", V4_COMPONENT + "/" + kind + "s", r -> {
                long since = Docs.parse(r.q("last_updated_at"), 0);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject row : st.where(kind, "component_id", comp(st, r))) {
                    if (num(row, "_updated") > since) rows.add(row);
                }
                rows.sort(Comparator.comparingLong((JsonObject o) -> num(o, "start_time")).thenComparingLong(o -> num(o, "order_value")));
                return many(st, kind, rows, r);
            });
            s.on("GET", V4_COMPONENT + "/" + kind + "s/{}", r -> one(st, kind, in(st.need(kind, r.id(2)), "component_id", comp(st, r))));
            s.on("GET", "v4/events/{}/" + kind + "s", r -> many(st, kind, byIds(st, kind, r.q("ids"), r.id(0)), r));
        }
        s.on("POST", V4_COMPONENT + "/sessions/{}/join", r -> joinSession(s, r));
        s.on("POST", V4_COMPONENT + "/sessions/{}/rating", r -> rateSession(s, r));
        s.on("GET", V4_COMPONENT + "/sessions/{}/attendees", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject ex : st.where("session_exchange", "session_id", r.id(2))) {
                JsonObject attendee = attendeeOf(st, r.id(0), num(ex, "_user_id"));
                if (ex.get("is_attending").getAsBoolean() && attendee != null) rows.add(attendee);
            }
            return many(st, "attendee", rows, r);
        });
        // the older component resources, list and one: path, table, ret_code
        String[][] simple = {{"announcements", "announcement", "2501"}, {"social_accounts", "social_account", "2307"},
                {"maps", "map", "21201"}, {"regions", "region", null}, {"tracks", "track", "2801"}, {"video_rooms", "video_room", null}};
        for (String[] res : simple) {
            s.on("GET", OLD_COMPONENT + "/" + res[0], r -> {
                List<JsonObject> rows = st.where(res[1], "component_id", comp(st, r));
                rows.sort(Comparator.comparingLong((JsonObject o) -> -num(o, "post_time")));
                JsonArray out = plainList(st, res[1], rows);
                if (res[1].equals("region")) out.forEach(region -> withMaps(st, region.getAsJsonObject()));
                return env(res[2], res[0], out);
            });
            s.on("GET", OLD_COMPONENT + "/" + res[0] + "/{}", r -> {
                JsonObject row = st.get(res[1], r.id(2));
                // a video room that is gone answers null, which the app takes as its removal
                if (res[1].equals("video_room") && (row == null || num(row, "component_id") != comp(st, r))) return env(null, res[1], null);
                JsonObject out = plain(st, res[1], in(st.need(res[1], r.id(2)), "component_id", comp(st, r)));
                return env(res[2], res[1], res[1].equals("region") ? withMaps(st, out) : out);
            });
        }
        for (String one : new String[]{"web_item", "v3/live_stream", "qr"}) {
            String table = one.equals("qr") ? "qr_item" : one.replace("v3/", "");
            s.on("GET", (one.startsWith("v3/") ? "v3/" : "") + OLD_COMPONENT + "/" + one.replace("v3/", ""), r -> {
                JsonObject row = need(st.first(table, "component_id", comp(st, r))).deepCopy();
                // my QR code names my attendee in this event
                if (row.has("_prefix")) row.addProperty("code", text(row, "_prefix") + need(attendeeOf(st, r.id(0), r.myId())).get("id").getAsLong());
                return env(null, table, plain(st, table, row));
            });
        }
        // endregion

        // region attendees
        s.on("GET", "v4/events/{}/attendees", r -> many(st, "attendee", attendees(st, r), r));
        s.on("GET", "v4/events/{}/attendees/me", r -> one(st, "attendee", need(attendeeOf(st, r.id(0), r.myId()))));
        s.on("GET", "v4/events/{}/attendees/{}", r -> one(st, "attendee", in(st.need("attendee", r.id(1)), "event_id", r.id(0))));
        s.on("GET", "v4/events/{}/attendee_users", r -> many(st, "mini_attendee", byIds(st, "attendee", r.q("ids"), r.id(0)), r));
        s.on("GET", "v4/users", r -> many(st, "user", byIds(st, "user", r.q("ids"), -1), r));
        s.on("GET", "v4/events/{}/attendee_filters", r -> attendeeFilters(st, r));
        s.on("POST", "events/{}/users/{}/contact", r -> {
            st.add("_contact_message", obj("event_id", st.need("event", r.id(0)).get("id"), "user_id", st.need("user", r.id(1)).get("id"),
                    "_user_id", r.myId(), "message", r.str("message"), "created_at", now()));
            return env(null, null, null);
        });
        // endregion

        // region Q&A, polls, streams
        s.on("GET", QA, r -> one(st, "question_and_answer", under(st, r, "question_and_answer").get(0)));
        s.on("GET", QA + "/questions", r -> questions(st, r, "approved"));
        s.on("GET", QA + "/questions/waiting", r -> questions(st, r, "waiting"));
        s.on("GET", QA + "/questions/{}", r -> one(st, "question", in(st.need("question", r.id(3)), "qa_id", under(st, r, "question_and_answer").get(0).get("id").getAsLong())));
        s.on("POST", QA + "/questions", r -> ask(s, r));
        s.on("GET", POLLS, r -> env(null, "polls", polls(st, r, under(st, r, "poll"))));
        s.on("GET", POLLS + "/{}", r -> env(null, "poll", polls(st, r, List.of(st.need("poll", r.id(3)))).get(0)));
        s.on("POST", POLLS + "/{}/vote", r -> {
            JsonObject poll = null;
            for (JsonObject p : under(st, r, "poll")) {
                if (p.get("id").getAsLong() == r.id(3)) poll = p;
            }
            need(poll);
            long answerId = r.body.get("answer_id").getAsLong();
            JsonObject votes = poll.getAsJsonObject("_votes");
            String me = String.valueOf(r.myId());
            for (JsonElement a : poll.getAsJsonArray("answers")) {
                JsonObject answer = a.getAsJsonObject();
                long id = answer.get("id").getAsLong();
                answer.addProperty("vote_count", num(answer, "vote_count") - (votes.has(me) && votes.get(me).getAsLong() == id ? 1 : 0) + (id == answerId ? 1 : 0));
            }
            votes.addProperty(me, answerId);
            changedUnder(s, r, "poll", Store.touch(poll));
            return env(null, "poll", polls(st, r, List.of(poll)).get(0));
        });
        s.on("POST", "v3/streams/watch", r -> {
            long now = System.currentTimeMillis();
            Map<Long, Long> watchers = WATCHERS.computeIfAbsent(r.str("streamer_id") + ":" + r.str("event_id"), k -> new HashMap<>());
            watchers.put(r.myId(), now);
            watchers.values().removeIf(t -> now - t > 60_000);
            JsonObject o = env(null, "viewer_count", new JsonPrimitive(watchers.size()));
            o.addProperty("is_viewer_count_enabled", true);
            return o;
        });
        // a room or 1:1 call joined: the video meeting made for it and my attendee in it
        s.on("POST", V4_COMPONENT + "/video_rooms/{}/attendees", r -> {
            JsonObject room = in(st.need("video_room", r.id(2)), "component_id", comp(st, r));
            JsonObject attendee = attendeeOf(st, r.id(0), r.myId());
            if (attendee != null && Store.has(Store.ids(room, "_banned"), num(attendee, "id"))) {
                throw new BackendServer.Fail(403, "30003", "You were removed from " + text(room, "name"));
            }
            if (!"enabled".equals(text(room, "status")) || num(room, "capacity") > 0 && num(room, "participant_count") >= num(room, "capacity")) {
                throw new BackendServer.Fail(422, "4801", "The room can't be joined");
            }
            participate(s, room, need(attendeeOf(st, r.id(0), r.myId())), true);
            return meeting(r, "room-" + r.id(2));
        });
        s.on("POST", "v4/video_chats/{}/attendees", r -> meeting(r, "chat-" + st.need("video_chat", r.id(0)).get("id").getAsLong()));
        // the meeting service's word that a user's session left a room's meeting (its signaling URL)
        s.on("DELETE", "video_meetings/room-{}/attendees/{}", r -> {
            JsonObject room = st.need("video_room", r.id(0));
            participate(s, room, need(attendeeOf(st, num(room, "event_id"), r.id(1))), false);
            return env(null, null, null);
        });
        // endregion

        // region app
        s.on("GET", "apps/{}/versions", r -> env("20001", "version", plain(st, "app_version", st.need("app_version", r.id(0)))));
        s.on("POST", "apps/{}/review", r -> {
            JsonObject review = r.body.has("review") ? r.body.getAsJsonObject("review") : r.body;
            review.addProperty("app_id", r.id(0));
            st.add("_review", review);
            return env("20003", null, null);
        });
        // people shaking within the same ~1 km cell share a room
        // the room's shakers go to the Realtime Database at shake/<room> as one JSON text
        s.on("POST", "shake", r -> {
            String room = "room_" + Math.round(Double.parseDouble(r.str("latitude")) * 100)
                    + "_" + Math.round(Double.parseDouble(r.str("longitude")) * 100);
            JsonObject shaker = new JsonObject();
            shaker.addProperty("_room", room);
            shaker.addProperty("shake_time", now());
            shaker.add("user", plain(st, "user", r.me()));
            st.add("_shaker", shaker);
            JsonArray shakers = new JsonArray();
            for (JsonObject one : st.all("_shaker")) {
                if (room.equals(text(one, "_room"))) {
                    JsonObject out = one.deepCopy();
                    out.remove("_room");
                    shakers.add(out);
                }
            }
            JsonObject response = new JsonObject();
            response.add("shakers", shakers);
            s.changed("shake/" + room, BackendServer.GSON.toJson(response));
            return env(null, "room_id", new JsonPrimitive(room));
        });
        // endregion
    }

    // region helpers
    static JsonObject need(JsonObject row) {
        if (row == null) throw Store.notFound("It was");
        return row;
    }

    private static JsonObject in(JsonObject row, String key, long parentId) {
        if (num(row, key) != parentId) throw Store.notFound(key + " " + parentId + " of it");
        return row;
    }

    /** The component of the path, checked to be in the path's event. */
    static long comp(Store st, BackendServer.Req r) {
        st.need("event", r.id(0));
        return in(st.need("component", r.id(1)), "event_id", r.id(0)).get("id").getAsLong();
    }

    /** A plain region names the maps its map regions lie on (map_list), as the app's region reads them. */
    private static JsonObject withMaps(Store st, JsonObject region) {
        if (region.has("map_regions")) {
            JsonArray maps = new JsonArray();
            for (JsonElement mapRegion : region.getAsJsonArray("map_regions")) {
                JsonObject map = st.get("map", num(mapRegion.getAsJsonObject(), "map_id"));
                if (map != null) maps.add(plain(st, "map", map));
            }
            region.add("map_list", maps);
        }
        return region;
    }

    static JsonObject attendeeOf(Store st, long eventId, long userId) {
        for (JsonObject a : st.where("attendee", "event_id", eventId)) {
            if (num(a, "user") == userId) return a;
        }
        return null;
    }

    private static List<JsonObject> byIds(Store st, String table, String ids, long eventId) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JsonObject row = st.get(table, Docs.parse(id.trim(), -1));
            if (row != null && (eventId < 0 || num(row, "event_id") == eventId)) rows.add(row);
        }
        return rows;
    }

    /** Rows of the component that belong to the path's qa_item/polling_item, session or live stream. */
    private static List<JsonObject> under(Store st, BackendServer.Req r, String table) {
        String parent = r.groups[2];
        long parentId = parent.contains("/") ? Long.parseLong(parent.substring(parent.indexOf('/') + 1)) : 0;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : st.where(table, "component_id", comp(st, r))) {
            if (parentId == 0 ? num(row, "session_id") == 0 && num(row, "live_stream_id") == 0
                    : num(row, parent.startsWith("sessions") ? "session_id" : "live_stream_id") == parentId) rows.add(row);
        }
        if (rows.isEmpty() && table.equals("question_and_answer")) throw Store.notFound("Q&A");
        return rows;
    }

    /** An update record of the row (type 1; 2 marks a removal). */
    static Map<String, Object> record(JsonObject row, long eventId) {
        return new HashMap<>(Map.of("id", row.get("id").getAsLong(), "event_id", eventId, "component_id", num(row, "component_id"),
                "last_updated_at", System.currentTimeMillis(), "type", 1));
    }

    /** The record of a changed row that an app reads on opening the event again: a badge record (announcement, component,
     * attendee, track with its parent type: 1 sessions, 2 items), or a hard-refresh record for the event itself. */
    static void edited(BackendServer s, String table, JsonObject row) {
        boolean event = table.equals("event");
        long eventId = event ? row.get("id").getAsLong() : num(row, "event_id");
        Map<String, Object> change = record(Store.touch(row), eventId);
        String node = "event_dependent/" + eventId + (event ? "/hard_refresh" : "/badge/" + table);
        if (table.equals("track")) {
            change.put("parent_type", num(s.store.need("component", num(row, "component_id")), "type_id") == 2 ? 1 : 2);
            node = "v4/" + node;
        }
        s.changed(node + "/set/single_item/" + row.get("id").getAsLong(), change);
    }

    /** An update record of a row under the path's qa_item/polling_item, session or live stream, at event_dependent/{event}/{key}/{parent}. */
    private static void changedUnder(BackendServer s, BackendServer.Req r, String key, JsonObject row) {
        Map<String, Object> change = record(row, r.id(0));
        change.put("component_id", r.id(1));
        String parent = r.groups[2].contains("/") ? r.groups[2].replace("live_streams/", "live_stream/").replace("sessions/", "session/") : "component/" + r.id(1);
        s.changed("event_dependent/" + r.id(0) + "/" + key + "/" + parent + "/set/single_item/" + row.get("id").getAsLong(), change);
    }
    // endregion

    /** The room's participants (attendee ids) and count with the attendee in or out, and its update record. */
    private static void participate(BackendServer s, JsonObject room, JsonObject attendee, boolean in) {
        JsonArray participants = Store.ids(room, "participants");
        participants.remove(attendee.get("id"));
        if (in) participants.add(attendee.get("id"));
        room.addProperty("participant_count", participants.size());
        long eventId = num(room, "event_id");
        s.changed("event_dependent/" + eventId + "/video_room/set/single_item/" + room.get("id").getAsLong(), record(Store.touch(room), eventId));
    }

    private static JsonObject meeting(BackendServer.Req r, String meetingId) {
        String signaling = BackendServer.getInstance().getBaseUrl() + "video_meetings/" + meetingId;
        JsonObject o = env(null, "meeting", obj("Meeting", obj("ExternalMeetingId", meetingId, "MediaRegion", "local", "MeetingId", meetingId,
                "MediaPlacement", obj("AudioFallbackUrl", "", "AudioHostUrl", "", "SignalingUrl", signaling, "TurnControlUrl", ""))));
        o.add("attendee", obj("Attendee", obj("AttendeeId", meetingId + "-" + r.myId(), "ExternalUserId", String.valueOf(r.myId()), "JoinToken", meetingId)));
        return o;
    }

    // region events
    /** Text search: the name holds the text; "past" events have ended, "upcoming" ones have not. */
    private static boolean named(Store st, JsonObject event, String text, String type) {
        if (!event.get("name").getAsString().toLowerCase().contains(text.toLowerCase())) return false;
        JsonObject place = st.first("event_location", "event_id", event.get("id").getAsLong());
        boolean ended = place != null && num(place, "end_time") * 1000 < System.currentTimeMillis();
        return type == null || "past".equals(type) == ended;
    }

    private static JsonElement code(JsonObject event, String code) {
        for (JsonElement p : Store.ids(event, "_passphrases")) {
            if (code != null && p.getAsString().equalsIgnoreCase(code.trim())) return p;
        }
        return null;
    }

    private static JsonElement join(Store st, BackendServer.Req r) {
        JsonObject me = r.me();
        JsonObject event = st.get("event", r.id(0));
        if (event == null) return env("4301", "attendee", null);
        JsonObject attendee = attendeeOf(st, r.id(0), r.myId());
        if (attendee != null) return env("2412", "attendee", plain(st, "attendee", attendee));
        String passType = text(event, "pass_type");
        if (passType.equals("single") || passType.equals("many")) {
            JsonElement code = code(event, r.str("passphrase"));
            if (code == null) return refusal("2409", "This code does not open " + text(event, "name"), "attendee", null);
            if (passType.equals("single")) Store.ids(event, "_passphrases").remove(code);
        } else if (passType.equals("invite_only")) {
            boolean invited = false;
            for (JsonElement e : Store.ids(event, "_invitees")) invited |= e.getAsString().equalsIgnoreCase(text(me, "email"));
            if (!invited) return env("2405", "attendee", null);
        }
        attendee = obj("event_id", r.id(0), "component_id", 0, "user", r.myId(), "badges", new long[0], "is_banned", false, "created_at", now());
        for (JsonObject c : st.where("component", "event_id", r.id(0))) {
            if (num(c, "type_id") == 3) attendee.add("component_id", c.get("id"));
        }
        edited(BackendServer.getInstance(), "attendee", st.add("attendee", attendee));
        return env("2407", "attendee", plain(st, "attendee", attendee));
    }
    // endregion

    // region components
    private static JsonElement userSpecific(Store st, BackendServer.Req r) {
        long componentId = comp(st, r);
        long me = r.myId();
        long type = num(st.get("component", componentId), "type_id");
        if (type == 7) {
            JsonArray[] ids = {new JsonArray(), new JsonArray(), new JsonArray()};
            for (JsonObject post : st.where("post", "component_id", componentId)) {
                JsonElement id = post.get("id");
                if (Store.has(Store.ids(post, "_reporters"), me)) ids[0].add(id);
                if (Store.has(Store.ids(post, "_likers"), me)) ids[1].add(id);
                for (JsonObject comment : st.where("comment", "post_id", id.getAsLong())) {
                    if (num(comment, "user") == me && !ids[2].contains(id)) ids[2].add(id);
                }
            }
            return one(st, "wall_user_specific", obj("id", componentId, "reported_post_ids", ids[0], "liked_post_ids", ids[1], "commented_post_ids", ids[2]));
        }
        String table = type == 2 ? "session_exchange" : "item_exchange";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ex : st.where(table, "component_id", componentId)) {
            if (num(ex, "_user_id") == me) rows.add(ex);
        }
        return many(st, table, rows, null);
    }

    private static JsonElement joinSession(BackendServer s, BackendServer.Req r) {
        Store st = s.store;
        JsonObject session = in(st.need("session", r.id(2)), "component_id", comp(st, r));
        boolean join = r.body.get("join").getAsBoolean();
        JsonObject exchange = null;
        for (JsonObject ex : st.where("session_exchange", "session_id", r.id(2))) {
            if (num(ex, "_user_id") == r.myId()) exchange = ex;
        }
        boolean was = exchange != null && exchange.get("is_attending").getAsBoolean();
        if (join && !was && session.has("capacity") && num(session, "attendee_count") >= num(session, "capacity")) {
            throw new BackendServer.Fail(422, "4702", text(session, "name") + " is full (" + num(session, "capacity") + " places)");
        }
        if (exchange == null) exchange = st.add("session_exchange", obj("event_id", r.id(0), "component_id", r.id(1), "session_id", r.id(2), "_user_id", r.myId()));
        exchange.addProperty("is_attending", join);
        exchange.addProperty("reminder_time", r.body.has("reminder_time") ? r.body.get("reminder_time").getAsLong() : 0);
        Store.touch(exchange);
        if (join != was) {
            session.addProperty("attendee_count", num(session, "attendee_count") + (join ? 1 : -1));
            Map<String, Object> change = record(Store.touch(session), r.id(0));
            change.put("attendee_count", num(session, "attendee_count"));
            s.changed("v4/event_dependent/" + r.id(0) + "/session_join/set/single_item/" + r.id(2), change);
        }
        return one(st, "session_exchange", exchange);
    }

    // one rating per user; the session's average and count are sent to the session_rating node
    private static JsonElement rateSession(BackendServer s, BackendServer.Req r) {
        Store st = s.store;
        JsonObject session = in(st.need("session", r.id(2)), "component_id", comp(st, r));
        JsonObject rating = null;
        for (JsonObject row : st.where("_session_rating", "session_id", r.id(2))) {
            if (num(row, "_user_id") == r.myId()) rating = row;
        }
        if (rating == null) rating = st.add("_session_rating", obj("session_id", r.id(2), "_user_id", r.myId()));
        for (String key : new String[]{"rating", "review", "is_anonymous"}) {
            if (r.body.has(key)) rating.add(key, r.body.get(key));
        }
        double sum = 0;
        List<JsonObject> all = st.where("_session_rating", "session_id", r.id(2));
        for (JsonObject row : all) sum += row.get("rating").getAsDouble();
        session.addProperty("average_rating", sum / all.size());
        session.addProperty("rating_count", all.size());
        Map<String, Object> change = record(Store.touch(session), r.id(0));
        change.put("average_rating", sum / all.size());
        change.put("rating_count", all.size());
        s.changed("event_dependent/" + r.id(0) + "/session_rating/set/single_item/" + r.id(2), change);
        return env("20001", null, null);
    }

    // one filter per badge set the event's attendees carry ([-1] for none), with its attendee count
    private static JsonElement attendeeFilters(Store st, BackendServer.Req r) {
        Map<String, JsonObject> filters = new java.util.LinkedHashMap<>();
        for (JsonObject a : st.where("attendee", "event_id", r.id(0))) {
            JsonArray badges = Store.ids(a, "badges").size() == 0 ? new JsonArray() : Store.ids(a, "badges").deepCopy();
            if (badges.size() == 0) badges.add(-1);
            JsonObject filter = filters.computeIfAbsent(badges.toString(), k -> obj("id", filters.size() + 1, "count", 0, "filtered_badge_id_list", badges));
            filter.addProperty("count", num(filter, "count") + 1);
        }
        int favorites = 0;
        for (JsonObject c : st.all("connection")) {
            if (Store.has(Store.ids(c, "_bookmarked_by"), r.myId())) favorites++;
        }
        return Docs.withMeta(many(st, "attendee_filter", new ArrayList<>(filters.values()), null), "favorite_count", new JsonPrimitive(favorites));
    }

    private static List<JsonObject> attendees(Store st, BackendServer.Req r) {
        st.need("event", r.id(0));
        String terms = r.q("filter[lexemes_has_every_term]");
        String badges = r.q("filter[badge_ids_overlaps]");
        boolean favorites = "true".equals(r.q("is_favorite"));
        List<Long> bookmarked = new ArrayList<>();
        for (JsonObject c : st.all("connection")) {
            if (Store.has(Store.ids(c, "_bookmarked_by"), r.myId())) bookmarked.add(num(c, "source_id") + num(c, "target_id") - r.myId());
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : st.where("attendee", "event_id", r.id(0))) {
            JsonObject user = st.get("user", num(a, "user"));
            if (user == null || a.get("is_banned").getAsBoolean() || favorites && !bookmarked.contains(num(a, "user"))) continue;
            String hay = String.join(" ", text(user, "first_name"), text(user, "last_name"), text(user, "title"), text(user, "company")).toLowerCase(Locale.ROOT);
            boolean match = true;
            for (String term : terms == null ? new String[0] : terms.toLowerCase(Locale.ROOT).trim().split("\\s+")) match &= hay.contains(term);
            if (badges != null) {
                boolean any = false;
                for (String b : badges.split(",")) {
                    long id = Docs.parse(b.trim(), 0);
                    any |= id == -1 ? Store.ids(a, "badges").size() == 0 : Store.has(Store.ids(a, "badges"), id);
                }
                match &= any;
            }
            if (match) rows.add(a);
        }
        String sort = r.q("sort");
        if (sort != null) {
            rows.sort(Comparator.comparing((JsonObject a) -> text(st.get("user", num(a, "user")), sort).toLowerCase(Locale.ROOT))
                    .thenComparing(a -> text(st.get("user", num(a, "user")), "last_name")));
        }
        return rows;
    }
    // endregion

    // region Q&A, polls
    private static JsonElement questions(Store st, BackendServer.Req r, String status) {
        long qaId = under(st, r, "question_and_answer").get(0).get("id").getAsLong();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : st.where("question", "qa_id", qaId)) {
            if (text(q, "status").equals(status) && (status.equals("approved") || num(q, "_user_id") == r.myId())) rows.add(q);
        }
        rows.sort(Comparator.comparingLong((JsonObject q) -> -num(q, "created_at")));
        return many(st, "question", rows, r);
    }

    private static JsonElement ask(BackendServer s, BackendServer.Req r) {
        JsonObject qa = under(s.store, r, "question_and_answer").get(0);
        String text = r.str("question");
        if (text == null || text.trim().isEmpty()) throw new BackendServer.Fail(422, "4105", "The question is empty");
        boolean anonymous = r.body.has("is_anonymous") && r.body.get("is_anonymous").getAsBoolean();
        JsonObject q = s.store.add("question", obj("qa_id", qa.get("id"), "question", text.trim(), "is_anonymous", anonymous, "created_at", now(),
                "status", qa.has("is_moderated") && qa.get("is_moderated").getAsBoolean() ? "waiting" : "approved", "_user_id", r.myId()));
        if (!anonymous) q.addProperty("user", r.myId());
        changedUnder(s, r, "question", q);
        return one(s.store, "question", q);
    }

    private static JsonArray polls(Store st, BackendServer.Req r, List<JsonObject> rows) {
        JsonArray out = plainList(st, "poll", rows);
        for (int i = 0; i < rows.size(); i++) {
            out.get(i).getAsJsonObject().add("answered_id", rows.get(i).getAsJsonObject("_votes").get(String.valueOf(r.myId())));
        }
        return out;
    }
    // endregion
}
