package com.google.firebase.auth;

// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: an unknown or deleted account.
public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
