package com.google.firebase.firestore;

// Stand-in for Firestore's EventListener: told of each snapshot, or of the error.
public interface EventListener<T> {

    void onEvent(T value, FirebaseFirestoreException error);
}
