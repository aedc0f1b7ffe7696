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

    /** A row the backend now holds, as after a change made through it; its id. */
    public static long add(String type, JsonObject row) {
        return BackendServer.getInstance().store.add(type, row).get("id").getAsLong();
    }
}
