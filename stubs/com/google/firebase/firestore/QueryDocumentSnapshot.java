package com.google.firebase.firestore;

import java.util.Map;

// Stand-in for Firestore's QueryDocumentSnapshot: a document (always existing) in a query's result.
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String path, Map<String, Object> data) {
        super(path, data);
    }
}
