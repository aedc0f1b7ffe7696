// Stand-in for Google Sign-In (play-services-auth): the signed-in account, taken from the device's
// Google account (AccountManager type "com.google"; user data given_name, family_name, photo_url, id).
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {

    static final String ACCOUNT_TYPE = "com.google";

    private final Bundle data;

    private GoogleSignInAccount(Bundle data) {
        this.data = data;
    }

    static GoogleSignInAccount fromBundle(Bundle data) {
        return data == null ? null : new GoogleSignInAccount(data);
    }

    static Bundle fromDevice(AccountManager manager, Account account, GoogleSignInOptions options) {
        // Without an id in the account's user data, a number is derived from the account name, so
        // it stays the same for that name; Google's real account id comes from its servers.
        String id = manager.getUserData(account, "id");
        if (id == null) {
            id = String.valueOf(UUID.nameUUIDFromBytes((ACCOUNT_TYPE + ":" + account.name)
                    .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
        }
        Bundle data = new Bundle();
        if (options.idRequested || options.idTokenRequested) {
            data.putString("id", id);
        }
        if (options.emailRequested) {
            data.putString("email", account.name);
        }
        if (options.profileRequested) {
            data.putString("given_name", manager.getUserData(account, "given_name"));
            data.putString("family_name", manager.getUserData(account, "family_name"));
            data.putString("photo_url", manager.getUserData(account, "photo_url"));
        }
        if (options.idTokenRequested) {
            data.putString("id_token", idToken(id, account.name, data, options.serverClientId));
        }
        return data;
    }

    // An unsigned JWT ("alg": "none") with Google's claims, for the Firebase Auth stand-in.
    private static String idToken(String id, String email, Bundle profile, String clientId) {
        try {
            long now = System.currentTimeMillis() / 1000;
            // The email claim is set even when email was not requested; Google puts it in an ID
            // token only when the email scope is asked for.
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", clientId)
                    .put("sub", id)
                    .put("email", email)
                    .put("email_verified", true)
                    .put("given_name", profile.getString("given_name"))
                    .put("family_name", profile.getString("family_name"))
                    .put("picture", profile.getString("photo_url"))
                    .put("iat", now)
                    .put("exp", now + 3600);
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    Bundle toBundle() {
        return data;
    }

    public String getId() {
        return data.getString("id");
    }

    public String getIdToken() {
        return data.getString("id_token");
    }

    public String getEmail() {
        return data.getString("email");
    }

    public String getGivenName() {
        return data.getString("given_name");
    }

    public String getFamilyName() {
        return data.getString("family_name");
    }

    public Uri getPhotoUrl() {
        String url = data.getString("photo_url");
        return url == null ? null : Uri.parse(url);
    }
}
