/*
 * Every Task returned here is already complete on return, unlike the real Firebase Auth, which
 * completes them later; auth state listener callbacks still come afterwards, posted to the main
 * looper.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Firebase Auth: accounts in memory, signed in with e-mail/password, a provider
 * credential (created on first use) or a custom token. The ID token (and the custom token this
 * accepts) is "fbstub." + base64url-without-padding(UTF-8 JSON {"uid":…,"email":…,"name":…}).
 */
public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final String PREFIX = "fbstub.";
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, List<String>> providers = new HashMap<>();
    private final Map<String, String> credentialUids = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Accepts a null or malformed e-mail, which the real method rejects, and reports a short
     * password with the base FirebaseAuthInvalidCredentialsException rather than the real
     * FirebaseAuthWeakPasswordException.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (findByEmail(email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        FirebaseUser user = addUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email, null, "password");
        user.password = password;
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (user.password == null || !user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password."));
        }
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The supplied auth credential is malformed or has expired."));
        }
        JsonObject claims = claims(credential.token);
        String subject = string(claims, "sub") != null ? string(claims, "sub") : string(claims, "uid");
        String key = credential.provider + ":" + (subject != null ? subject : credential.token);
        FirebaseUser user = users.get(credentialUids.get(key));
        if (user == null) {
            String email = string(claims, "email");
            if (findByEmail(email) != null) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("An account already exists with the same email address but different sign-in credentials."));
            }
            user = addUser(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28),
                    email, string(claims, "name"), credential.provider);
            credentialUids.put(key, user.uid);
        }
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithCustomToken(String token) {
        JsonObject claims = token != null && token.startsWith(PREFIX) ? claims(token) : null;
        String uid = string(claims, "uid");
        if (uid == null || uid.isEmpty()) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The custom token format is incorrect. Please check the documentation."));
        }
        FirebaseUser user = users.get(uid);
        if (user == null) {
            user = addUser(uid, string(claims, "email"), string(claims, "name"), "custom");
        }
        return signIn(user);
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        FirebaseUser user = findByEmail(email);
        List<String> methods = user != null ? new ArrayList<>(providers.get(user.uid)) : new ArrayList<>();
        return Tasks.<SignInMethodQueryResult>forResult(() -> methods);
    }

    /**
     * Sends no mail; it only checks that some account has the e-mail.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (findByEmail(email) == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    synchronized Task<GetTokenResult> getIdToken(FirebaseUser user) {
        if (users.get(user.uid) != user) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("The user account has been disabled or deleted."));
        }
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("email", user.email);
        json.addProperty("name", user.displayName);
        return Tasks.forResult(new GetTokenResult(PREFIX + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(json.toString().getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Needs no recent sign-in and accepts any e-mail, null included, unlike the real updateEmail.
     */
    synchronized Task<Void> updateEmail(FirebaseUser user, String email) {
        FirebaseUser owner = findByEmail(email);
        if (owner != null && owner != user) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        user.email = email;
        return Tasks.forResult(null);
    }

    synchronized Task<Void> updateProfile(FirebaseUser user, UserProfileChangeRequest request) {
        // Null fields are skipped, so a name or photo can't be removed; the real update removes a
        // value set to null.
        if (request.displayName != null) {
            user.displayName = request.displayName;
        }
        if (request.photoUri != null) {
            user.photoUri = request.photoUri;
        }
        return Tasks.forResult(null);
    }

    /**
     * Needs no recent sign-in, unlike the real delete.
     */
    synchronized Task<Void> delete(FirebaseUser user) {
        if (users.remove(user.uid) == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("The user account has been disabled or deleted."));
        }
        providers.remove(user.uid);
        credentialUids.values().remove(user.uid);
        if (currentUser == user) {
            signOut();
        }
        return Tasks.forResult(null);
    }

    private FirebaseUser addUser(String uid, String email, String name, String provider) {
        FirebaseUser user = new FirebaseUser(uid, email, name);
        users.put(uid, user);
        providers.computeIfAbsent(uid, k -> new ArrayList<>()).add(provider);
        return user;
    }

    private FirebaseUser findByEmail(String email) {
        if (email == null) {
            return null;
        }
        for (FirebaseUser user : users.values()) {
            if (email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return Tasks.<AuthResult>forResult(() -> user);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }

    // The JSON claims in the second dot-separated part of a token (as in a JWT or an fbstub token).
    private static JsonObject claims(String token) {
        String[] parts = token.split("\\.");
        try {
            return JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject json, String name) {
        return json != null && json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
    }
}
