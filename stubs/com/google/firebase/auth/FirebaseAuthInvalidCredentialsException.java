package com.google.firebase.auth;

// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a wrong password or malformed token.
public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
