/*
 * getIdToken ignores forceRefresh, building a fresh unsigned token each call; the real user caches
 * tokens.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

// Stand-in for Firebase Auth's FirebaseUser: one account of the in-memory FirebaseAuth.
public class FirebaseUser {

    final String uid;
    String email;
    String password;
    String displayName;
    Uri photoUri;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.getInstance().getIdToken(this);
    }

    public Task<Void> updateEmail(String email) {
        return FirebaseAuth.getInstance().updateEmail(this, email);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return FirebaseAuth.getInstance().updateProfile(this, request);
    }

    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(this);
    }
}
