// Stands in for LinkedIn's OAuth 2 (oauth/v2: authorization, accessToken) and member API (v2: me,
// emailAddress), served under /linkedin/ on the backend stand-in's server. The member signed in on
// this device is its account of type "com.linkedin.android" (AccountManager; name = e-mail, user data
// id, first_name, last_name, picture).
package backend;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.zalviren.carbon.core.CarbonApp;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each request by method and path. Authorization builds the member from the first account
 * of the type and files it, with the client_id, redirect_uri and scope from the query, under a
 * one-time code sent back in the redirect. The token exchange removes that code, checks the
 * client_id and redirect_uri against it, and re-files the same object under a token that expires
 * 60 days later. me and emailAddress accept the bearer token only if its stored scope lists the
 * one they need, then reshape that object into LinkedIn's JSON.
 */
final class LinkedInServer {

    static final String ACCOUNT_TYPE = "com.linkedin.android";
    private static final long TOKEN_LIFETIME_SEC = 60L * 24 * 3600;

    private final SecureRandom random = new SecureRandom();
    /** code or access token -> member, with client_id, redirect_uri, scope and (tokens) expiry */
    private final Map<String, JsonObject> codes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

    // region serving
    void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getRawPath().replaceAll("^/+linkedin/+|/+$", "");
        String method = ex.getRequestMethod();
        if (method.equals("GET") && path.equals("oauth/v2/authorization")) {
            authorize(ex, q);
        } else if (method.equals("POST") && path.equals("oauth/v2/accessToken")) {
            q.putAll(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            accessToken(ex, q);
        } else if (method.equals("GET") && (path.equals("v2/me") || path.equals("v2/emailAddress"))) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            JsonObject grant = member(auth == null ? null : auth.replaceFirst("^Bearer +", ""));
            String scope = path.equals("v2/me") ? "r_liteprofile" : "r_emailaddress";
            if (grant == null) {
                send(ex, 401, error("Invalid access token"));
            } else if (!Arrays.asList(grant.get("scope").getAsString().split("[, ]")).contains(scope)) {
                send(ex, 403, error("Not enough permissions to access: " + scope));
            } else {
                send(ex, 200, path.equals("v2/me") ? profile(grant) : email(grant));
            }
        } else {
            send(ex, 404, error("No resource " + method + " " + path));
        }
    }

    /** The member an access token was granted for (id, email, names, picture, scope), or null. */
    JsonObject member(String accessToken) {
        JsonObject grant = accessToken == null ? null : tokens.get(accessToken);
        return grant == null || grant.get("expires_at").getAsLong() < System.currentTimeMillis() ? null : grant;
    }
    // endregion

    // region OAuth 2
    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String redirect = q.get("redirect_uri");
        if (redirect == null || q.get("client_id") == null) {
            send(ex, 400, error("redirect_uri and client_id are required"));
            return;
        }
        Map<String, String> answer = new LinkedHashMap<>();
        JsonObject member = signedInMember();
        // LinkedIn shows a sign-in and consent page here, but this stub answers at once: a code
        // when a member account exists, and user_cancelled_login otherwise.
        if (!"code".equals(q.get("response_type"))) {
            answer.put("error", "unsupported_response_type");
        } else if (member == null) {
            answer.put("error", "user_cancelled_login");
            answer.put("error_description", "The member did not sign in");
        } else {
            String code = secret();
            for (String key : new String[]{"client_id", "redirect_uri"}) member.addProperty(key, q.get(key));
            member.addProperty("scope", q.getOrDefault("scope", ""));
            codes.put(code, member);
            answer.put("code", code);
        }
        if (q.get("state") != null) answer.put("state", q.get("state"));
        StringBuilder location = new StringBuilder(redirect);
        for (Map.Entry<String, String> e : answer.entrySet()) {
            location.append(location.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Location", location.toString());
        send(ex, 302, new JsonObject());
    }

    private void accessToken(HttpExchange ex, Map<String, String> q) throws IOException {
        // client_secret is never read, unlike LinkedIn, which rejects a token request without the
        // app's secret. Codes also stay valid here until they are used, while LinkedIn's expire
        // after 30 minutes.
        JsonObject grant = q.get("code") == null ? null : codes.remove(q.get("code"));
        if (!"authorization_code".equals(q.get("grant_type"))) {
            send(ex, 400, oauthError("unsupported_grant_type", "grant_type must be authorization_code"));
        } else if (grant == null || !grant.get("client_id").getAsString().equals(q.get("client_id"))
                || !grant.get("redirect_uri").getAsString().equals(q.get("redirect_uri"))) {
            send(ex, 400, oauthError("invalid_grant", "The authorization code is unknown, used, or for another client or redirect_uri"));
        } else {
            String token = secret();
            grant.addProperty("expires_at", System.currentTimeMillis() + TOKEN_LIFETIME_SEC * 1000);
            tokens.put(token, grant);
            JsonObject out = new JsonObject();
            out.addProperty("access_token", token);
            out.addProperty("expires_in", TOKEN_LIFETIME_SEC);
            send(ex, 200, out);
        }
    }

    private static JsonObject signedInMember() {
        AccountManager manager = AccountManager.get(CarbonApp.getInstance());
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) return null;
        Account account = accounts[0];
        JsonObject member = new JsonObject();
        String id = manager.getUserData(account, "id");
        member.addProperty("id", id != null ? id : Long.toString(UUID.nameUUIDFromBytes((ACCOUNT_TYPE + ":" + account.name)
                .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE, 36));
        member.addProperty("email", account.name);
        for (String key : new String[]{"first_name", "last_name", "picture"}) {
            member.addProperty(key, manager.getUserData(account, key));
        }
        return member;
    }
    // endregion

    // region member API
    private static JsonObject profile(JsonObject member) {
        JsonObject out = new JsonObject();
        out.add("id", member.get("id"));
        out.add("firstName", localized(member, "first_name"));
        out.add("lastName", localized(member, "last_name"));
        if (member.get("picture").isJsonPrimitive()) {
            JsonObject identifier = new JsonObject();
            identifier.add("identifier", member.get("picture"));
            JsonObject element = new JsonObject();
            element.add("identifiers", array(identifier));
            JsonObject image = new JsonObject();
            image.add("elements", array(element));
            JsonObject picture = new JsonObject();
            picture.add("displayImage~", image);
            out.add("profilePicture", picture);
        }
        return out;
    }

    private static JsonObject localized(JsonObject member, String key) {
        JsonObject localized = new JsonObject();
        localized.add("en_US", member.get(key));
        JsonObject locale = new JsonObject();
        locale.addProperty("language", "en");
        locale.addProperty("country", "US");
        JsonObject out = new JsonObject();
        out.add("localized", localized);
        out.add("preferredLocale", locale);
        return out;
    }

    private static JsonObject email(JsonObject member) {
        JsonObject handle = new JsonObject();
        handle.add("emailAddress", member.get("email"));
        JsonObject element = new JsonObject();
        element.addProperty("handle", "urn:li:emailAddress:" + member.get("id").getAsString());
        element.add("handle~", handle);
        JsonObject out = new JsonObject();
        out.add("elements", array(element));
        return out;
    }
    // endregion

    // region helpers
    private String secret() {
        return new BigInteger(160, random).toString(36);
    }

    private static JsonArray array(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("message", message);
        return out;
    }

    private static JsonObject oauthError(String error, String description) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("error_description", description);
        return out;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = BackendServer.GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
    // endregion
}
