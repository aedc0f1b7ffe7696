package com.google.firebase.database;

// Stand-in for the Realtime Database's ValueEventListener: the data at a path, now and after each change.
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
