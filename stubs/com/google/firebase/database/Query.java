/*
 * Each listener becomes a Registration in the database's shared list and is re-evaluated after
 * every write; its events come from diffing the query's children against what it last saw, and are
 * posted to the main looper.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

// Stand-in for the Realtime Database's Query: order by key or by a child, startAt, and the listeners.
public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final Double startAt;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, Double startAt) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.startAt = startAt;
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, startAt);
    }

    public Query startAt(double value) {
        return new Query(database, path, orderByChild, value);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener, false);
        return listener;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        register(listener, true);
    }

    public void removeEventListener(ChildEventListener listener) {
        unregister(listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        unregister(listener);
    }

    private void register(Object listener, boolean once) {
        synchronized (database) {
            Registration registration = new Registration(listener, once);
            database.registrations.add(registration);
            registration.refresh();
        }
    }

    private void unregister(Object listener) {
        synchronized (database) {
            database.registrations.removeIf(registration -> {
                if (registration.listener == listener) {
                    registration.active = false;
                }
                return !registration.active;
            });
        }
    }

    private DatabaseReference getReference() {
        return new DatabaseReference(database, path);
    }

    // The children this query selects, in its order (null when the node has none).
    private Map<String, Object> children() {
        Object node = database.read(path);
        if (!(node instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>(FirebaseDatabase.asMap(node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> compareKeys(a.getKey(), b.getKey());
        if (orderByChild != null) {
            entries.removeIf(entry -> startAt != null && compareValues(childValue(entry.getValue()), startAt) < 0);
            entries.sort(((Comparator<Map.Entry<String, Object>>) (a, b) ->
                    compareValues(childValue(a.getValue()), childValue(b.getValue()))).thenComparing(byKey));
        } else {
            entries.sort(byKey);
        }
        Map<String, Object> children = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            children.put(entry.getKey(), DataSnapshot.copy(entry.getValue()));
        }
        return children.isEmpty() ? null : children;
    }

    private Object childValue(Object node) {
        for (String key : orderByChild.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static int compareKeys(String a, String b) {
        boolean intA = a.matches("-?\\d{1,9}");
        boolean intB = b.matches("-?\\d{1,9}");
        return intA && intB ? Integer.compare(Integer.parseInt(a), Integer.parseInt(b))
                : intA != intB ? (intA ? -1 : 1) : a.compareTo(b);
    }

    // The database's order of values: null, false, true, numbers, strings, then objects.
    private static int compareValues(Object a, Object b) {
        int type = Integer.compare(typeOrder(a), typeOrder(b));
        if (type != 0) {
            return type;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int typeOrder(Object value) {
        return value == null ? 0 : Boolean.FALSE.equals(value) ? 1 : Boolean.TRUE.equals(value) ? 2
                : value instanceof Number ? 3 : value instanceof String ? 4 : 5;
    }

    // A listener and what it was last told; refreshed after each write.
    class Registration {

        final Object listener;
        private final boolean once;
        private boolean first = true;
        private Object last;
        volatile boolean active = true;

        Registration(Object listener, boolean once) {
            this.listener = listener;
            this.once = once;
        }

        /**
         * Nothing in this stub ever calls onCancelled, while the real SDK calls it when the server
         * denies or revokes read access to the location.
         */
        void refresh() {
            Map<String, Object> children = children();
            if (listener instanceof ValueEventListener) {
                Object value = orderByChild == null ? DataSnapshot.copy(database.read(path)) : children;
                if (first || !Objects.equals(last, value)) {
                    DataSnapshot snapshot = new DataSnapshot(getReference(), value);
                    post(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                }
                last = value;
                if (once) {
                    database.registrations.remove(this);
                }
            } else {
                ChildEventListener childListener = (ChildEventListener) listener;
                Map<String, Object> old = last == null ? new LinkedHashMap<>() : FirebaseDatabase.asMap(last);
                Map<String, Object> current = children == null ? new LinkedHashMap<>() : children;
                for (Map.Entry<String, Object> entry : old.entrySet()) {
                    if (!current.containsKey(entry.getKey())) {
                        DataSnapshot snapshot = new DataSnapshot(getReference().child(entry.getKey()), entry.getValue());
                        post(() -> childListener.onChildRemoved(snapshot));
                    }
                }
                // Child events come only as added, changed or removed; a child whose sort position
                // moves never gets onChildMoved, which the real SDK sends.
                String previous = null;
                for (Map.Entry<String, Object> entry : current.entrySet()) {
                    String previousKey = previous;
                    DataSnapshot snapshot = new DataSnapshot(getReference().child(entry.getKey()), entry.getValue());
                    if (!old.containsKey(entry.getKey())) {
                        post(() -> childListener.onChildAdded(snapshot, previousKey));
                    } else if (!Objects.equals(old.get(entry.getKey()), entry.getValue())) {
                        post(() -> childListener.onChildChanged(snapshot, previousKey));
                    }
                    previous = entry.getKey();
                }
                last = current;
            }
            first = false;
        }

        private void post(Runnable event) {
            database.mainHandler.post(() -> {
                if (active) {
                    event.run();
                }
            });
        }
    }
}
