package com.google.firebase.auth;

// Stand-in for Firebase Auth's FirebaseAuthException: the base of its exceptions.
public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
