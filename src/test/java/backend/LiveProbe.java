package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The backend stand-in's live data (Q&A, polls, rooms) for the live tests, and requests as another user. */
public final class LiveProbe {

    private LiveProbe() {
    }

    public static List<JsonObject> rows(String table) {
        return BackendServer.getInstance().store.all(table);
    }

    /** A POST with the ID token of the seeded user (as that user's app would send it); the HTTP status. */
    public static int postAs(String email, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.getInstance().getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", BackendServer.encodeIdToken(Store.obj("uid", "", "email", email)));
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    /** The organiser adds a poll to the live stream; the backend records it for the apps. */
    public static void addPoll(long liveStreamId, String question) {
        BackendServer server = BackendServer.getInstance();
        JsonObject stream = server.store.need("live_stream", liveStreamId);
        long eventId = stream.get("event_id").getAsLong();
        JsonObject poll = server.store.add("poll", Store.obj("event_id", eventId, "component_id", stream.get("component_id").getAsLong(),
                "live_stream_id", liveStreamId, "question", question, "is_active", true, "answers", new JsonArray(), "_votes", new JsonObject()));
        server.changed("event_dependent/" + eventId + "/poll/live_stream/" + liveStreamId + "/set/single_item/" + poll.get("id").getAsLong(), EventRoutes.record(poll, eventId));
    }

    /** The organiser turns the stream's chat on or off; the backend records the change for the apps. */
    public static void setStreamChat(long liveStreamId, boolean enabled) {
        BackendServer server = BackendServer.getInstance();
        JsonObject stream = server.store.need("live_stream", liveStreamId);
        stream.addProperty("is_chat_enabled", enabled);
        long eventId = stream.get("event_id").getAsLong();
        server.changed("event_dependent/" + eventId + "/live_stream/set/single_item/" + liveStreamId, EventRoutes.record(Store.touch(stream), eventId));
    }
}
