/*
 * Runs each query synchronously against FirebaseFirestore's in-memory document map, and every
 * builder call returns a new Query with copied filter and order lists. No error path exists here:
 * get() always succeeds and listeners always receive a null exception, where the real SDK can
 * report a FirebaseFirestoreException.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for Firestore's Query: filters, order and limit evaluated over the in-memory documents.
public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final long limit;

    Query(FirebaseFirestore firestore, String path) {
        this(firestore, path, new ArrayList<>(), new ArrayList<>(), -1);
    }

    private Query(FirebaseFirestore firestore, String path, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query where(String field, String operator, Object value) {
        List<Object[]> filters = new ArrayList<>(this.filters);
        filters.add(new Object[]{field, operator, FirebaseFirestore.toValue(value)});
        return new Query(firestore, path, filters, orders, limit);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(field, "==", value);
    }

    public Query whereLessThan(String field, Object value) {
        return where(field, "<", value);
    }

    public Query whereGreaterThan(String field, Object value) {
        return where(field, ">", value);
    }

    public Query whereArrayContains(String field, Object value) {
        return where(field, "array-contains", value);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> orders = new ArrayList<>(this.orders);
        orders.add(new Object[]{field, direction});
        return new Query(firestore, path, filters, orders, limit);
    }

    /**
     * Any limit is accepted here: 0 gives an empty result and a negative value means no limit,
     * where the real Query throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(firestore, path, filters, orders, limit);
    }

    /**
     * The task is already complete when returned, because run() executes on the calling thread,
     * while the real get() completes later after a cache or server read.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        return Tasks.forResult(new QuerySnapshot(documents, changes));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(listener);
        synchronized (firestore) {
            firestore.registrations.add(registration);
            registration.refresh();
        }
        return registration;
    }

    private boolean matches(QueryDocumentSnapshot document) {
        for (Object[] filter : filters) {
            Object value = document.get((String) filter[0]);
            int c = FirebaseFirestore.compare(value, filter[2]);
            boolean sameType = value != null && FirebaseFirestore.typeOrder(value) == FirebaseFirestore.typeOrder(filter[2]);
            switch ((String) filter[1]) {
                case "==":
                    if (!FirebaseFirestore.valueEquals(value, filter[2])) return false;
                    break;
                case "<":
                    if (!sameType || c >= 0) return false;
                    break;
                case ">":
                    if (!sameType || c <= 0) return false;
                    break;
                default:
                    if (!(value instanceof List) || ((List<?>) value).stream().noneMatch(e -> FirebaseFirestore.valueEquals(e, filter[2]))) return false;
            }
        }
        for (Object[] order : orders) {
            if (document.get((String) order[0]) == null) {
                return false;
            }
        }
        return true;
    }

    List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith(path + "/") && key.indexOf('/', path.length() + 1) < 0) {
                    QueryDocumentSnapshot document = new QueryDocumentSnapshot(key, entry.getValue());
                    if (matches(document)) {
                        result.add(document);
                    }
                }
            }
        }
        boolean descending = !orders.isEmpty() && orders.get(orders.size() - 1)[1] == Direction.DESCENDING;
        Comparator<QueryDocumentSnapshot> comparator = (a, b) -> 0;
        for (Object[] order : orders) {
            Comparator<QueryDocumentSnapshot> byField = (a, b) -> FirebaseFirestore.compare(a.get((String) order[0]), b.get((String) order[0]));
            comparator = comparator.thenComparing(order[1] == Direction.DESCENDING ? byField.reversed() : byField);
        }
        Comparator<QueryDocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        result.sort(comparator.thenComparing(descending ? byId.reversed() : byId));
        return limit >= 0 && result.size() > limit ? new ArrayList<>(result.subList(0, (int) limit)) : result;
    }

    // A snapshot listener: keeps the last result and is told what changed since (on the main thread).
    class Registration implements ListenerRegistration {

        private final EventListener<QuerySnapshot> listener;
        private Map<String, QueryDocumentSnapshot> last;
        private volatile boolean active = true;

        Registration(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void refresh() {
            List<QueryDocumentSnapshot> documents = run();
            Map<String, QueryDocumentSnapshot> current = new LinkedHashMap<>();
            List<DocumentChange> changes = new ArrayList<>();
            for (QueryDocumentSnapshot document : documents) {
                current.put(document.getId(), document);
            }
            if (last != null) {
                for (QueryDocumentSnapshot old : last.values()) {
                    if (!current.containsKey(old.getId())) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old));
                    }
                }
            }
            for (QueryDocumentSnapshot document : documents) {
                QueryDocumentSnapshot old = last == null ? null : last.get(document.getId());
                if (old == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                } else if (!FirebaseFirestore.valueEquals(old.data, document.data)) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                }
            }
            boolean first = last == null;
            last = current;
            if (first || !changes.isEmpty()) {
                QuerySnapshot snapshot = new QuerySnapshot(documents, changes);
                firestore.mainHandler.post(() -> {
                    if (active) {
                        listener.onEvent(snapshot, null);
                    }
                });
            }
        }

        @Override
        public void remove() {
            active = false;
            synchronized (firestore) {
                firestore.registrations.remove(this);
            }
        }
    }
}
