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

    /** Older comments by Jonas on a post, "Reply 1" the newest. */
    public static void addComments(long postId, int count) {
        for (int i = 1; i <= count; i++) {
            BackendServer.getInstance().store.add("comment", Store.obj("post_id", postId, "caption", "Reply " + i,
                    "created_at", Store.now() - 86_400 * 3 - i, "user", 2, "attendee_id", 2));
        }
    }

    /** The post or comment with this caption, or null. */
    public static JsonObject withCaption(String table, String caption) {
        for (JsonObject row : BackendServer.getInstance().store.all(table)) {
            if (caption.equals(Store.text(row, "caption"))) return row;
        }
        return null;
    }

    /** Removed on the server by someone else. */
    public static void remove(String table, long id) {
        BackendServer.getInstance().store.remove(table, row(table, id));
    }

    public static int commentCount(long postId) {
        return BackendServer.getInstance().store.where("comment", "post_id", postId).size();
    }
}
