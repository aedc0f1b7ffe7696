package com.google.firebase.firestore;

// Stand-in for Firestore's SetOptions: whether a set merges into the document.
public final class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
