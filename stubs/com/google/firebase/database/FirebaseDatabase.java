/*
 * Keeps one shared tree in memory, with no server, persistence or FirebaseApp setup; each write
 * applies at once under the instance lock and then refreshes every registration.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Firebase Realtime Database: one tree of maps in memory, written with setValue,
 * read by value and child listeners (told on the main thread of each change beneath them) and by
 * queries ordered by child with startAt. Objects become values through Gson.
 */
public class FirebaseDatabase {

    static final Gson GSON = new Gson();
    static final String URL = "https://local-stub.firebaseio.com";
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new LinkedHashMap<>();
    final List<Query.Registration> registrations = new ArrayList<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<>()).child(path);
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized void write(List<String> path, Object value) {
        Object converted = toValue(value);
        if (path.isEmpty()) {
            root.clear();
            if (converted instanceof Map) {
                root.putAll(asMap(converted));
            }
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> parent = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(parent);
                Object child = parent.get(key);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    parent.put(key, child);
                }
                parent = asMap(child);
            }
            parents.add(parent);
            if (converted != null) {
                parent.put(path.get(path.size() - 1), converted);
            } else {
                parent.remove(path.get(path.size() - 1));
                for (int i = parents.size() - 1; i > 0 && parents.get(i).isEmpty(); i--) {
                    parents.get(i - 1).remove(path.get(i - 1));
                }
            }
        }
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            registration.refresh();
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    // A Java value as the database keeps it: Long, Double, Boolean, String or a map (lists become maps by index).
    static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) && Math.abs(number) < 9.0E18
                    ? (Object) ((Number) value).longValue() : (Object) number;
        }
        if (value instanceof Map || value instanceof Collection) {
            Map<String, Object> map = new LinkedHashMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    map.put(String.valueOf(entry.getKey()), toValue(entry.getValue()));
                }
            } else {
                for (Object element : (Collection<?>) value) {
                    map.put(String.valueOf(map.size()), toValue(element));
                }
            }
            map.values().removeIf(v -> v == null);
            return map.isEmpty() ? null : map;
        }
        // Other objects go through Gson, which takes every non-transient field, private ones too;
        // the real SDK maps public fields and getters with its own class mapper.
        return toValue(GSON.fromJson(GSON.toJsonTree(value), Object.class));
    }
}
