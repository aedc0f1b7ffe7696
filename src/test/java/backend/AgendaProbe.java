package backend;

import com.google.gson.JsonObject;

/** What the backend stand-in holds for the agenda and people jobs, read by their tests. */
public final class AgendaProbe {

    private AgendaProbe() {
    }

    /** The rows of a table whose field has the value. */
    public static java.util.List<JsonObject> rows(String table, String field, long value) {
        return BackendServer.getInstance().store.where(table, field, value);
    }
}
