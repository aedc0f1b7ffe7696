package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** What the backend stand-in holds of a kind, read by the events tests. */
public final class EventsProbe {

    private EventsProbe() {
    }

    public static List<JsonObject> all(String type) {
        return new ArrayList<>(BackendServer.getInstance().store.all(type));
    }

    /** How many times the backend has served the request ("METHOD path"). */
    public static long served(String request) {
        List<String> served = BackendServer.getInstance().served;
        synchronized (served) {
            return served.stream().filter(request::equals).count();
        }
    }

    /** A row the backend now holds, as after a change made through it (recorded for the apps); its id. */
    public static long add(String type, JsonObject row) {
        BackendServer server = BackendServer.getInstance();
        EventRoutes.edited(server, type, server.store.add(type, row));
        return row.get("id").getAsLong();
    }

    /** The organiser changes a field of an event's row while the apps watch the event: the backend writes its change record. */
    public static void editWatched(String type, long id, String field, String value) {
        BackendServer server = BackendServer.getInstance();
        JsonObject row = server.store.need(type, id);
        row.addProperty(field, value);
        long eventId = Store.num(row, "event_id");
        server.changed("event_dependent/" + eventId + "/" + type + "/set/single_item/" + id, EventRoutes.record(Store.touch(row), eventId));
    }

    /** The organiser changes a field of a row (of the event itself, or of its content); the backend records the change for the apps. */
    public static void edit(String type, long id, String field, String value) {
        BackendServer server = BackendServer.getInstance();
        JsonObject row = server.store.need(type, id);
        row.addProperty(field, value);
        EventRoutes.edited(server, type, row);
    }
}
