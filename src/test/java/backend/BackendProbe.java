package backend;

import com.google.gson.JsonObject;

/** What the backend stand-in holds for a user, read by the tests. */
public final class BackendProbe {

    private BackendProbe() {
    }

    public static JsonObject user(String email) {
        for (JsonObject user : BackendServer.getInstance().store.all("user")) {
            if (user.has("email") && email.equalsIgnoreCase(user.get("email").getAsString())) {
                return user;
            }
        }
        return null;
    }
}
