// Stand-in for the Facebook SDK: a Graph request for a user node ("/{id}" or "/me" with
// ?fields=), answered from the user that the access token carries; the callback runs on the main
// thread.
package com.facebook;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void executeAsync() {
        // The response is built on the calling thread, with no network call, before this returns;
        // the Facebook SDK sends the request in the background.
        GraphResponse response = execute();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }

    private GraphResponse execute() {
        JSONObject user = accessToken == null ? null : accessToken.payload();
        if (user == null) {
            return error(190, "Invalid OAuth access token.");
        }
        Uri uri = Uri.parse(graphPath.startsWith("/") ? graphPath : "/" + graphPath);
        String node = uri.getLastPathSegment();
        if (!"me".equals(node) && !user.optString("id").equals(node)) {
            return error(803, "(#803) Some of the aliases you requested do not exist: " + node);
        }
        String fields = uri.getQueryParameter("fields");
        JSONArray permissions = user.optJSONArray("permissions");
        try {
            JSONObject result = new JSONObject();
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                switch (field.trim()) {
                    case "id":
                    case "first_name":
                    case "last_name":
                        result.put(field.trim(), user.optString(field.trim()));
                        break;
                    case "name":
                        result.put("name", (user.optString("first_name") + " " + user.optString("last_name")).trim());
                        break;
                    case "email":
                        if (permissions != null && permissions.toString().contains("\"email\"") && user.has("email")) {
                            result.put("email", user.getString("email"));
                        }
                        break;
                    case "picture":
                        JSONObject data = new JSONObject().put("is_silhouette", !user.has("picture"));
                        if (user.has("picture")) {
                            data.put("url", user.getString("picture"));
                        }
                        result.put("picture", new JSONObject().put("data", data));
                        break;
                    default:
                        return error(100, "(#100) Tried accessing nonexisting field (" + field.trim() + ")");
                }
            }
            return new GraphResponse(result, null);
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, "OAuthException", message));
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
