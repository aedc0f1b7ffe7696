package com.google.firebase.auth;

// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: an e-mail already taken.
public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
