package com.google.firebase.firestore;

// Stand-in for Firestore's DocumentChange: a document added to, changed in or removed from a query's result.
public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public QueryDocumentSnapshot getDocument() {
        return document;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DocumentChange{" + type + ", " + document + "}";
    }
}
