package backend;

import com.google.gson.JsonObject;

/** The wall rows the backend stand-in holds, read and added by the wall tests. */
public final class WallProbe {

    private WallProbe() {
    }

    public static JsonObject row(String table, long id) {
        return BackendServer.getInstance().store.get(table, id);
    }

    /** Older posts by Jonas on the Open Summit wall, "Note 1" the newest. */
    public static void addPosts(int count) {
        for (int i = 1; i <= count; i++) {
            BackendServer.getInstance().store.add("post", Store.obj("event_id", 1, "component_id", 17, "caption", "Note " + i,
                    "created_at", Store.now() - 86_400 * 3 - i, "like_count", 0, "comment_count", 0, "user", 2, "attendee_id", 2));
        }
    }
}
