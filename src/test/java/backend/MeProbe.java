package backend;

import com.google.gson.JsonObject;

import java.util.List;

/** A table of the backend stand-in, read by the me/chat/shake/connections tests. */
public final class MeProbe {

    private MeProbe() {
    }

    public static List<JsonObject> all(String table) {
        return BackendServer.getInstance().store.all(table);
    }
}
