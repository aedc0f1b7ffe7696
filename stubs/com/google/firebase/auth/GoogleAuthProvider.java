package com.google.firebase.auth;

// Stand-in for Firebase Auth's GoogleAuthProvider: a credential from a Google ID token.
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
