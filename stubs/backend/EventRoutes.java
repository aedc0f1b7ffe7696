// Part of the stand-in for the app's REST backend: events, joining, components and their content,
// attendees, Q&A, polls, streams, video rooms, the app's version and review, shake.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import static backend.Store.num;
import static backend.Store.text;

final class EventRoutes {

    private static final String V4_COMPONENT = "v4/events/{}/components/{}";
    private static final String QA = V4_COMPONENT + "/(qa_item|sessions/[^/]+|live_streams/[^/]+)/question_and_answer";
    private static final String POLLS = "v3/events/{}/components/{}/(polling_item|sessions/[^/]+|live_streams/[^/]+)/polls";
    private static final String OLD_COMPONENT = "events/{}/components/{}";

    private EventRoutes() {
    }

    static void register(BackendServer s) {
        Store st = s.store;

        // region events
        s.on("GET", "v4/events", r -> many(st, "midi_event", sortedByStart(st, new ArrayList<>(st.all("event"))), r));
        s.on("GET", "v4/events/attended", r -> many(st, "midi_event", sortedByStart(st, attended(st, r.myId())), r));
        s.on("GET", "v4/events/{}", r -> one(st, "event", st.need("event", r.id(0))));
        s.on("GET", "events/{}/overview", r -> env("2306", "description", plain(st, "description", need(st.first("description", "event_id", r.id(0))))));
        s.on("GET", "v3/events/search", r -> search(st, r));
        s.on("POST", "v3/events/{}/attendees", r -> join(s, r));
        s.on("POST", "events/{}/contact_planner", r -> {
            st.need("event", r.id(0));
            JsonObject request = new JsonObject();
            request.addProperty("event_id", r.id(0));
            request.addProperty("user_id", r.myId());
            request.addProperty("email", r.str("email"));
            st.add("_access_request", request);
            return env("2414", null, null);
        });
        // endregion

        // region components
        s.on("GET", "v2/events/{}/components", r -> env(null, "components", plainList(st, "component", byOrder(st.where("component", "event_id", r.id(0))))));
        s.on("GET", "v2/events/{}/components/{}", r -> env(null, "component", plain(st, "component", component(st, r))));
        s.on("GET", V4_COMPONENT + "/user_specific", r -> userSpecific(st, r));
        for (String kind : new String[]{"session", "item"}) {
            s.on("GET", V4_COMPONENT + "/" + kind + "s", r -> {
                component(st, r);
                long since = Docs.parse(r.q("last_updated_at"), 0);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject row : st.where(kind, "component_id", r.id(1))) {
                    if (num(row, "_updated") > since) rows.add(row);
                }
                rows.sort(Comparator.comparingLong((JsonObject o) -> num(o, "start_time")).thenComparingLong(o -> num(o, "order_value")));
                return many(st, kind, rows, r);
            });
            s.on("GET", V4_COMPONENT + "/" + kind + "s/{}", r -> one(st, kind, inComponent(st.need(kind, r.id(2)), r.id(1))));
            s.on("GET", "v4/events/{}/" + kind + "s", r -> many(st, kind, byIds(st, kind, r.q("ids"), "event_id", r.id(0)), r));
        }
        s.on("POST", V4_COMPONENT + "/sessions/{}/join", r -> joinSession(s, r));
        s.on("GET", V4_COMPONENT + "/sessions/{}/attendees", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject ex : st.where("session_exchange", "session_id", r.id(2))) {
                JsonObject attendee = attendeeOf(st, r.id(0), num(ex, "_user_id"));
                if (ex.get("is_attending").getAsBoolean() && attendee != null) rows.add(attendee);
            }
            return many(st, "attendee", rows, r);
        });
        s.on("GET", OLD_COMPONENT + "/announcements", r -> {
            List<JsonObject> rows = st.where("announcement", "component_id", component(st, r).get("id").getAsLong());
            rows.sort(Comparator.comparingLong((JsonObject o) -> num(o, "post_time")).reversed());
            return env("2501", "announcements", plainList(st, "announcement", rows));
        });
        s.on("GET", OLD_COMPONENT + "/announcements/{}", r -> env("2501", "announcement", plain(st, "announcement", inComponent(st.need("announcement", r.id(2)), r.id(1)))));
        s.on("GET", OLD_COMPONENT + "/social_accounts", r -> env("2307", "social_accounts", plainList(st, "social_account", st.where("social_account", "component_id", component(st, r).get("id").getAsLong()))));
        s.on("GET", OLD_COMPONENT + "/social_accounts/{}", r -> env("2307", "social_account", plain(st, "social_account", inComponent(st.need("social_account", r.id(2)), r.id(1)))));
        s.on("GET", OLD_COMPONENT + "/maps", r -> env("21201", "maps", plainList(st, "map", st.where("map", "component_id", component(st, r).get("id").getAsLong()))));
        s.on("GET", OLD_COMPONENT + "/maps/{}", r -> env("21201", "map", plain(st, "map", inComponent(st.need("map", r.id(2)), r.id(1)))));
        s.on("GET", OLD_COMPONENT + "/regions", r -> env(null, "regions", plainList(st, "region", st.where("region", "component_id", component(st, r).get("id").getAsLong()))));
        s.on("GET", OLD_COMPONENT + "/regions/{}", r -> env(null, "region", plain(st, "region", inComponent(st.need("region", r.id(2)), r.id(1)))));
        s.on("GET", OLD_COMPONENT + "/tracks", r -> env("2801", "tracks", plainList(st, "track", st.where("track", "component_id", component(st, r).get("id").getAsLong()))));
        s.on("GET", OLD_COMPONENT + "/tracks/{}", r -> env("2801", "track", plain(st, "track", inComponent(st.need("track", r.id(2)), r.id(1)))));
        s.on("GET", OLD_COMPONENT + "/web_item", r -> env(null, "web_item", plain(st, "web_item", need(st.first("web_item", "component_id", component(st, r).get("id").getAsLong())))));
        s.on("GET", "v3/" + OLD_COMPONENT + "/live_stream", r -> env(null, "live_stream", plain(st, "live_stream", need(st.first("live_stream", "component_id", component(st, r).get("id").getAsLong())))));
        s.on("GET", OLD_COMPONENT + "/qr", r -> {
            JsonObject qr = need(st.first("qr_item", "component_id", component(st, r).get("id").getAsLong())).deepCopy();
            JsonObject attendee = need(attendeeOf(st, r.id(0), r.myId()));
            qr.addProperty("code", text(qr, "_prefix") + attendee.get("id").getAsLong());
            return env(null, "qr_item", plain(st, "qr_item", qr));
        });
        s.on("GET", OLD_COMPONENT + "/video_rooms", r -> env(null, "video_rooms", plainList(st, "video_room", st.where("video_room", "component_id", component(st, r).get("id").getAsLong()))));
        s.on("GET", OLD_COMPONENT + "/video_rooms/{}", r -> {
            JsonObject room = st.get("video_room", r.id(2));
            return env(null, "video_room", room == null || num(room, "component_id") != r.id(1) ? null : plain(st, "video_room", room));
        });
        // endregion

        // region attendees
        s.on("GET", "v4/events/{}/attendees", r -> many(st, "attendee", attendees(st, r), r));
        s.on("GET", "v4/events/{}/attendees/me", r -> one(st, "attendee", need(attendeeOf(st, r.id(0), r.myId()))));
        s.on("GET", "v4/events/{}/attendees/{}", r -> one(st, "attendee", inEvent(st.need("attendee", r.id(1)), r.id(0))));
        s.on("GET", "v4/events/{}/attendee_users", r -> many(st, "mini_attendee", byIds(st, "attendee", r.q("ids"), "event_id", r.id(0)), r));
        s.on("GET", "v4/users", r -> many(st, "user", byIds(st, "user", r.q("ids"), null, 0), r));
        // endregion

        // region Q&A, polls, streams
        s.on("GET", QA, r -> one(st, "question_and_answer", qaItem(st, r)));
        s.on("GET", QA + "/questions", r -> questions(st, r, "approved"));
        s.on("GET", QA + "/questions/waiting", r -> questions(st, r, "waiting"));
        s.on("GET", QA + "/questions/{}", r -> {
            JsonObject q = st.need("question", r.id(3));
            if (num(q, "qa_id") != qaItem(st, r).get("id").getAsLong()) throw new BackendServer.Fail(404, "4040", "question not found");
            return one(st, "question", q);
        });
        s.on("POST", QA + "/questions", r -> ask(s, r));
        s.on("GET", POLLS, r -> env(null, "polls", polls(st, r, pollsOf(st, r))));
        s.on("GET", POLLS + "/answers", r -> {
            JsonArray answers = new JsonArray();
            for (JsonObject poll : pollsOf(st, r)) {
                JsonElement mine = poll.getAsJsonObject("_votes").get(String.valueOf(r.myId()));
                if (mine == null) continue;
                JsonObject answer = new JsonObject();
                answer.addProperty("poll_id", poll.get("id").getAsLong());
                answer.add("answer_id", mine);
                answers.add(answer);
            }
            return env(null, "answers", answers);
        });
        s.on("GET", POLLS + "/{}", r -> env(null, "poll", polls(st, r, List.of(poll(st, r))).get(0)));
        s.on("POST", POLLS + "/{}/vote", r -> {
            JsonObject poll = poll(st, r);
            long answerId = r.body.get("answer_id").getAsLong();
            JsonObject votes = poll.getAsJsonObject("_votes");
            String me = String.valueOf(r.myId());
            for (JsonElement a : poll.getAsJsonArray("answers")) {
                JsonObject answer = a.getAsJsonObject();
                long id = answer.get("id").getAsLong();
                long count = num(answer, "vote_count") - (votes.has(me) && votes.get(me).getAsLong() == id ? 1 : 0) + (id == answerId ? 1 : 0);
                answer.addProperty("vote_count", count);
            }
            votes.addProperty(me, answerId);
            Store.touch(poll);
            return env(null, "poll", polls(st, r, List.of(poll)).get(0));
        });
        s.on("POST", "v3/streams/watch", r -> {
            long now = System.currentTimeMillis();
            String key = r.str("type") + ":" + r.body.get("id").getAsLong();
            Map<Long, Long> watchers = WATCHERS.computeIfAbsent(key, k -> new HashMap<>());
            watchers.put(r.myId(), now);
            watchers.values().removeIf(t -> now - t > 60_000);
            JsonObject o = env(null, "viewer_count", null);
            o.addProperty("viewer_count", watchers.size());
            o.addProperty("is_viewer_count_enabled", true);
            return o;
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
        s.on("POST", "shake", r -> {
            // one room per ~1 km cell, so people shaking close together meet
            long lat = Math.round(Double.parseDouble(r.str("latitude")) * 100);
            long lon = Math.round(Double.parseDouble(r.str("longitude")) * 100);
            r.me();
            JsonObject o = env(null, null, null);
            o.addProperty("room_id", "room_" + lat + "_" + lon);
            return o;
        });
        s.on("GET", "tools/identity/encode", r -> {
            JsonObject o = env("21301", null, null);
            o.addProperty("identifier", Long.toString(r.myId() * 7919 + 100_000, 36).toUpperCase(Locale.ROOT));
            return o;
        });
        // endregion
    }

    private static final Map<String, Map<Long, Long>> WATCHERS = new HashMap<>();

    // region helpers
    static JsonObject need(JsonObject row) {
        if (row == null) throw new BackendServer.Fail(404, "4040", "Not found");
        return row;
    }

    private static JsonObject inComponent(JsonObject row, long componentId) {
        if (num(row, "component_id") != componentId) throw new BackendServer.Fail(404, "4040", "Not in component " + componentId);
        return row;
    }

    private static JsonObject inEvent(JsonObject row, long eventId) {
        if (num(row, "event_id") != eventId) throw new BackendServer.Fail(404, "4040", "Not in event " + eventId);
        return row;
    }

    static JsonObject component(Store st, BackendServer.Req r) {
        st.need("event", r.id(0));
        return inEvent(st.need("component", r.id(1)), r.id(0));
    }

    static JsonObject attendeeOf(Store st, long eventId, long userId) {
        for (JsonObject a : st.where("attendee", "event_id", eventId)) {
            if (num(a, "user") == userId) return a;
        }
        return null;
    }

    private static List<JsonObject> byOrder(List<JsonObject> rows) {
        rows.sort(Comparator.comparingLong(o -> num(o, "order_value")));
        return rows;
    }

    private static List<JsonObject> byIds(Store st, String table, String ids, String parentKey, long parentId) {
        List<JsonObject> rows = new ArrayList<>();
        if (ids == null) return rows;
        for (String id : ids.split(",")) {
            JsonObject row = st.get(table, Docs.parse(id.trim(), -1));
            if (row != null && (parentKey == null || num(row, parentKey) == parentId)) rows.add(row);
        }
        return rows;
    }

    private static long eventEnd(Store st, JsonObject event) {
        long end = 0;
        for (JsonElement id : Store.ids(event, "event_locations")) {
            JsonObject location = st.get("event_location", id.getAsLong());
            if (location != null) end = Math.max(end, num(location, "end_time"));
        }
        return end;
    }

    private static long eventStart(Store st, JsonObject event) {
        JsonArray ids = Store.ids(event, "event_locations");
        JsonObject location = ids.size() == 0 ? null : st.get("event_location", ids.get(0).getAsLong());
        return location == null ? 0 : num(location, "start_time");
    }

    private static List<JsonObject> sortedByStart(Store st, List<JsonObject> events) {
        events.sort(Comparator.comparingLong(e -> eventStart(st, e)));
        return events;
    }

    private static List<JsonObject> attended(Store st, long userId) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject event : st.all("event")) {
            if (attendeeOf(st, event.get("id").getAsLong(), userId) != null) events.add(event);
        }
        return events;
    }
    // endregion

    // region events
    private static JsonElement search(Store st, BackendServer.Req r) {
        String code = r.q("access_code");
        List<JsonObject> found = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject event : sortedByStart(st, new ArrayList<>(st.all("event")))) {
            if (code != null) {
                for (JsonElement p : Store.ids(event, "_passphrases")) {
                    if (p.getAsString().equalsIgnoreCase(code.trim())) found.add(event);
                }
                continue;
            }
            String query = r.q("query") == null ? "" : r.q("query").toLowerCase(Locale.ROOT);
            String type = r.q("search_type");
            boolean past = eventEnd(st, event) < now;
            if ((text(event, "name") + " " + text(event, "description")).toLowerCase(Locale.ROOT).contains(query)
                    && (type == null || "past".equals(type) == past)) {
                found.add(event);
            }
        }
        if (code != null) {
            if (found.isEmpty()) return env("4301", "events", new JsonArray());
            return env("2301", "events", plainList(st, "event", found));
        }
        int offset = (int) Docs.parse(r.q("offset"), 0);
        List<JsonObject> page = found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + Docs.PAGE_SIZE));
        JsonObject o = env("2301", "events", plainList(st, "event", page));
        o.addProperty("total_count", found.size());
        o.addProperty("next_offset", offset + page.size() < found.size() ? offset + page.size() : -1);
        return o;
    }

    private static JsonElement join(BackendServer s, BackendServer.Req r) {
        Store st = s.store;
        JsonObject me = r.me();
        JsonObject event = st.get("event", r.id(0));
        if (event == null) return env("4301", "attendee", null);
        JsonObject attendee = attendeeOf(st, r.id(0), r.myId());
        if (attendee != null) return env("2412", "attendee", plain(st, "attendee", attendee));
        String passType = text(event, "pass_type");
        String passphrase = r.str("passphrase") == null ? "" : r.str("passphrase").trim();
        if (passType.equals("single") || passType.equals("many")) {
            JsonArray codes = Store.ids(event, "_passphrases");
            JsonElement match = null;
            for (JsonElement p : codes) {
                if (p.getAsString().equalsIgnoreCase(passphrase)) match = p;
            }
            if (match == null) {
                boolean used = Store.ids(event, "_used_passphrases").contains(new com.google.gson.JsonPrimitive(passphrase.toUpperCase(Locale.ROOT)));
                return env(used ? "2404" : "2409", "attendee", null);
            }
            if (passType.equals("single")) {
                codes.remove(match);
                Store.ids(event, "_used_passphrases").add(match.getAsString().toUpperCase(Locale.ROOT));
            }
        } else if (passType.equals("invite_only")) {
            boolean invited = false;
            for (JsonElement e : Store.ids(event, "_invitees")) {
                invited |= e.getAsString().equalsIgnoreCase(text(me, "email"));
            }
            if (!invited) return env("2405", "attendee", null);
        }
        attendee = new JsonObject();
        attendee.addProperty("event_id", r.id(0));
        JsonObject component = null;
        for (JsonObject c : st.where("component", "event_id", r.id(0))) {
            if (num(c, "type_id") == 3) component = c;
        }
        attendee.addProperty("component_id", component == null ? 0 : component.get("id").getAsLong());
        attendee.addProperty("user", r.myId());
        attendee.add("badges", new JsonArray());
        attendee.addProperty("is_banned", false);
        attendee.addProperty("created_at", System.currentTimeMillis() / 1000);
        st.add("attendee", attendee);
        return env("2407", "attendee", plain(st, "attendee", attendee));
    }
    // endregion

    // region components
    private static JsonElement userSpecific(Store st, BackendServer.Req r) {
        JsonObject component = component(st, r);
        long me = r.myId();
        long type = num(component, "type_id");
        if (type == 7) {
            JsonObject wall = new JsonObject();
            wall.addProperty("id", component.get("id").getAsLong());
            JsonArray reported = new JsonArray();
            JsonArray liked = new JsonArray();
            JsonArray commented = new JsonArray();
            for (JsonObject post : st.where("post", "component_id", component.get("id").getAsLong())) {
                long id = post.get("id").getAsLong();
                if (Store.has(Store.ids(post, "_reporters"), me)) reported.add(id);
                if (Store.has(Store.ids(post, "_likers"), me)) liked.add(id);
                for (JsonObject comment : st.where("comment", "post_id", id)) {
                    if (num(comment, "user") == me && !commented.contains(comment.get("post_id"))) commented.add(id);
                }
            }
            wall.add("reported_post_ids", reported);
            wall.add("liked_post_ids", liked);
            wall.add("commented_post_ids", commented);
            return one(st, "wall_user_specific", wall);
        }
        String table = type == 2 ? "session_exchange" : "item_exchange";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject ex : st.where(table, "component_id", component.get("id").getAsLong())) {
            if (num(ex, "_user_id") == me) rows.add(ex);
        }
        JsonObject doc = many(st, table, rows, r);
        doc.remove("links");
        return doc;
    }

    private static JsonElement joinSession(BackendServer s, BackendServer.Req r) {
        Store st = s.store;
        component(st, r);
        JsonObject session = inComponent(st.need("session", r.id(2)), r.id(1));
        boolean join = r.body.get("join").getAsBoolean();
        JsonObject exchange = null;
        for (JsonObject ex : st.where("session_exchange", "session_id", r.id(2))) {
            if (num(ex, "_user_id") == r.myId()) exchange = ex;
        }
        boolean was = exchange != null && exchange.get("is_attending").getAsBoolean();
        if (join && !was && session.has("capacity") && num(session, "attendee_count") >= num(session, "capacity")) {
            throw new BackendServer.Fail(422, "4702", "The session is full");
        }
        if (exchange == null) {
            exchange = new JsonObject();
            exchange.addProperty("event_id", r.id(0));
            exchange.addProperty("component_id", r.id(1));
            exchange.addProperty("session_id", r.id(2));
            exchange.addProperty("_user_id", r.myId());
            st.add("session_exchange", exchange);
        }
        exchange.addProperty("is_attending", join);
        exchange.addProperty("reminder_time", r.body.has("reminder_time") ? r.body.get("reminder_time").getAsLong() : 0);
        Store.touch(exchange);
        if (join != was) {
            session.addProperty("attendee_count", num(session, "attendee_count") + (join ? 1 : -1));
            Store.touch(session);
            Map<String, Object> change = record(session, r.id(0));
            change.put("attendee_count", num(session, "attendee_count"));
            s.changed("v4/event_dependent/" + r.id(0) + "/session_join/set/single_item/" + r.id(2), change);
        }
        return one(st, "session_exchange", exchange);
    }

    static Map<String, Object> record(JsonObject row, long eventId) {
        Map<String, Object> change = new HashMap<>();
        change.put("id", row.get("id").getAsLong());
        change.put("event_id", eventId);
        change.put("component_id", num(row, "component_id"));
        change.put("last_updated_at", System.currentTimeMillis());
        return change;
    }

    private static List<JsonObject> attendees(Store st, BackendServer.Req r) {
        st.need("event", r.id(0));
        String terms = r.q("filter[lexemes_has_every_term]");
        String badges = r.q("filter[badge_ids_overlaps]");
        List<Long> favorites = new ArrayList<>();
        if ("true".equals(r.q("is_favorite"))) {
            for (JsonObject c : st.all("connection")) {
                if (Store.has(Store.ids(c, "_bookmarked_by"), r.myId())) favorites.add(num(c, "source_id") == r.myId() ? num(c, "target_id") : num(c, "source_id"));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : st.where("attendee", "event_id", r.id(0))) {
            JsonObject user = st.get("user", num(a, "user"));
            if (user == null || a.get("is_banned").getAsBoolean()) continue;
            if ("true".equals(r.q("is_favorite")) && !favorites.contains(user.get("id").getAsLong())) continue;
            if (terms != null) {
                String hay = String.join(" ", text(user, "first_name"), text(user, "last_name"), text(user, "title"), text(user, "company")).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String term : terms.toLowerCase(Locale.ROOT).split("\\s+")) all &= hay.contains(term);
                if (!all) continue;
            }
            if (badges != null) {
                JsonArray own = Store.ids(a, "badges");
                boolean any = false;
                for (String b : badges.split(",")) {
                    long id = Docs.parse(b.trim(), 0);
                    any |= id == -1 ? own.size() == 0 : Store.has(own, id);
                }
                if (!any) continue;
            }
            rows.add(a);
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
    private static JsonObject qaItem(Store st, BackendServer.Req r) {
        component(st, r);
        String parent = r.groups[2];
        long parentId = parent.contains("/") ? Long.parseLong(parent.substring(parent.indexOf('/') + 1)) : 0;
        String key = parent.startsWith("sessions") ? "session_id" : "live_stream_id";
        for (JsonObject qa : st.where("question_and_answer", "component_id", r.id(1))) {
            if (parentId == 0 ? num(qa, "session_id") == 0 && num(qa, "live_stream_id") == 0 : num(qa, key) == parentId) return qa;
        }
        throw new BackendServer.Fail(404, "4040", "No Q&A here");
    }

    private static JsonElement questions(Store st, BackendServer.Req r, String status) {
        long qaId = qaItem(st, r).get("id").getAsLong();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : st.where("question", "qa_id", qaId)) {
            if (text(q, "status").equals(status) && (status.equals("approved") || num(q, "_user_id") == r.myId())) rows.add(q);
        }
        rows.sort(Comparator.comparingLong((JsonObject q) -> num(q, "created_at")).reversed());
        return many(st, "question", rows, r);
    }

    private static JsonElement ask(BackendServer s, BackendServer.Req r) {
        Store st = s.store;
        JsonObject qa = qaItem(st, r);
        String text = r.str("text");
        if (text == null || text.trim().isEmpty()) throw new BackendServer.Fail(422, "4105", "The question is empty");
        boolean anonymous = r.body.has("is_anonymous") && r.body.get("is_anonymous").getAsBoolean();
        JsonObject q = new JsonObject();
        q.addProperty("qa_id", qa.get("id").getAsLong());
        q.addProperty("text", text.trim());
        q.addProperty("is_anonymous", anonymous);
        q.addProperty("status", qa.has("is_moderated") && qa.get("is_moderated").getAsBoolean() ? "waiting" : "approved");
        q.addProperty("created_at", System.currentTimeMillis() / 1000);
        q.addProperty("_user_id", r.myId());
        if (!anonymous) q.addProperty("user", r.myId());
        st.add("question", q);
        Map<String, Object> change = record(q, r.id(0));
        change.put("component_id", r.id(1));
        s.changed("event_dependent/" + r.id(0) + "/qa/" + qa.get("id").getAsLong() + "/set/single_item/" + q.get("id").getAsLong(), change);
        return one(st, "question", q);
    }

    private static List<JsonObject> pollsOf(Store st, BackendServer.Req r) {
        component(st, r);
        String parent = r.groups[2];
        long parentId = parent.contains("/") ? Long.parseLong(parent.substring(parent.indexOf('/') + 1)) : 0;
        String key = parent.startsWith("sessions") ? "session_id" : "live_stream_id";
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : st.where("poll", "component_id", r.id(1))) {
            if (parentId == 0 ? num(p, "session_id") == 0 && num(p, "live_stream_id") == 0 : num(p, key) == parentId) rows.add(p);
        }
        return rows;
    }

    private static JsonObject poll(Store st, BackendServer.Req r) {
        long id = r.id(3);
        for (JsonObject p : pollsOf(st, r)) {
            if (p.get("id").getAsLong() == id) return p;
        }
        throw new BackendServer.Fail(404, "4040", "poll " + id + " not found");
    }

    private static JsonArray polls(Store st, BackendServer.Req r, List<JsonObject> rows) {
        JsonArray out = plainList(st, "poll", rows);
        for (int i = 0; i < rows.size(); i++) {
            JsonElement mine = rows.get(i).getAsJsonObject("_votes").get(String.valueOf(r.myId()));
            out.get(i).getAsJsonObject().add("answered_id", mine);
        }
        return out;
    }
    // endregion
}
