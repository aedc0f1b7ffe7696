// Stand-in for the Facebook SDK: the access token. The token string is an unsigned JWT-like
// "header.payload." whose payload is the user's profile and granted permissions; the Graph
// stand-in (and the Firebase Auth stand-in) read the user from it.
package com.facebook;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

public final class AccessToken {

    /**
     * Held only in this static field, so it is lost when the process ends; the Facebook SDK caches
     * the current token in shared preferences and reloads it.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;

    private AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken forProfile(Bundle profile, Collection<String> permissions) {
        try {
            JSONObject payload = new JSONObject();
            for (String key : profile.keySet()) {
                payload.put(key, profile.getString(key));
            }
            payload.put("permissions", new JSONArray(permissions));
            payload.put("iat", System.currentTimeMillis() / 1000);
            String token = encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".";
            return new AccessToken(token, profile.getString("id"));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    JSONObject payload() {
        try {
            String[] parts = token.split("\\.");
            return new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
