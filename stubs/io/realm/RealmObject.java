package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

// Stand-in for Realm's RealmObject: the base class of models, and the static helpers for any
// RealmModel. An object is managed once stored; it stays managed but turns invalid when deleted.
public abstract class RealmObject implements RealmModel {

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public static <E extends RealmModel> boolean isValid(E object) {
        return MemoryStore.isValid(object);
    }

    public static <E extends RealmModel> boolean isManaged(E object) {
        return MemoryStore.isManaged(object);
    }

    public static <E extends RealmModel> void deleteFromRealm(E object) {
        MemoryStore store = store(object);
        if (store == null) throw new IllegalStateException("Object malformed: missing object in Realm.");
        store.delete(Collections.singletonList(object));
    }

    private static MemoryStore store(RealmModel object) {
        if (!MemoryStore.isManaged(object)) throw new IllegalArgumentException("Object not managed by Realm: " + object);
        return MemoryStore.OWNERS.get(object);
    }

    // region change listeners
    public static <E extends RealmModel> void addChangeListener(E object, RealmObjectChangeListener<E> listener) {
        watch(object, listener, (before, now) -> listener.onChange(object, changeSet(object, before, now)));
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        watch(object, listener, (before, now) -> listener.onChange(object));
    }

    /**
     * Adding the same listener twice here creates two watches, so it fires twice; Realm keeps it
     * only once.
     */
    private static void watch(RealmModel object, Object listener, BiConsumer<List<Object>, List<Object>> fire) {
        MemoryStore store = store(object);
        if (store != null) store.watch(object, listener, () -> MemoryStore.state(object), fire);
    }

    private static ObjectChangeSet changeSet(RealmModel object, List<Object> before, List<Object> now) {
        List<String> changed = new ArrayList<>();
        List<String> names = new ArrayList<>(MemoryStore.schema(object.getClass()).fields.keySet());
        for (int i = 0; i < names.size(); i++) if (!Objects.equals(before.get(i + 1), now.get(i + 1))) changed.add(names.get(i));
        boolean deleted = !MemoryStore.isValid(object);
        String[] fields = deleted ? new String[0] : changed.toArray(new String[0]);
        return new ObjectChangeSet() {
            @Override
            public boolean isDeleted() {
                return deleted;
            }

            @Override
            public String[] getChangedFields() {
                return fields;
            }
        };
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmObjectChangeListener<E> listener) {
        removeListener(object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, RealmChangeListener<E> listener) {
        removeListener(object, listener);
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        removeListener(object, null);
    }

    private static void removeListener(RealmModel object, Object listener) {
        MemoryStore.unwatchEverywhere(object, listener);
    }
    // endregion
}
