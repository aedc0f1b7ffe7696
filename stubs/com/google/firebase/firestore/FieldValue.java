package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

// Stand-in for Firestore's FieldValue: adds elements to or removes them from an array field on write.
public final class FieldValue {

    final boolean union;
    final List<Object> elements;

    private FieldValue(boolean union, Object[] elements) {
        this.union = union;
        this.elements = Arrays.asList(elements);
    }

    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(true, elements);
    }

    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(false, elements);
    }
}
