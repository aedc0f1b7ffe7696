package com.google.firebase.firestore;

// Stand-in for Firestore's ListenerRegistration: removes a snapshot listener.
public interface ListenerRegistration {

    void remove();
}
