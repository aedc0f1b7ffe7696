package com.google.firebase.firestore;

import java.util.Map;

// Stand-in for Firestore's DocumentSnapshot: a copy of one document's fields when it was read.
public class DocumentSnapshot {

    private final String path;
    final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data == null ? null : FirebaseFirestore.asMap(FirebaseFirestore.copy(data));
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.asMap(FirebaseFirestore.copy(data));
    }

    public Object get(String field) {
        Object value = data;
        for (String name : field.split("\\.")) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        }
        return value;
    }

    /**
     * Gson fills fields directly and bypasses setters, while the real toObject uses its own class
     * mapper over public setters and fields.
     */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : FirebaseFirestore.GSON.fromJson(FirebaseFirestore.GSON.toJsonTree(data), valueType);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + data + "}";
    }
}
