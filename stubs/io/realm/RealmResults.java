package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

// Stand-in for Realm's RealmResults: a live list, evaluated again after any write (and on each access
// inside a write transaction); iterators run over a snapshot. Listeners run after a commit that
// changed the results or a field of one of their objects.
public class RealmResults<E> extends AbstractList<E> {

    private final BaseRealm realm;
    private final Supplier<List<Object>> query;
    private List<Object> rows;
    private long evaluatedAt = -1;

    RealmResults(BaseRealm realm, Supplier<List<Object>> query) {
        this.realm = realm;
        this.query = query;
    }

    private synchronized List<Object> rows() {
        MemoryStore store = realm.store;
        if (rows == null || evaluatedAt != store.version || store.writeLock.isHeldByCurrentThread()) {
            evaluatedAt = store.version;
            rows = query.get();
        }
        return rows;
    }

    /**
     * This still reads after the Realm is closed, unlike Realm, whose get throws
     * IllegalStateException then.
     */
    @Override
    public E get(int location) {
        return (E) realm.wrap(rows().get(location));
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return createSnapshot().iterator();
    }

    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        List<E> snapshot = new ArrayList<>();
        for (Object o : rows()) snapshot.add((E) realm.wrap(o));
        return new OrderedRealmCollectionSnapshot<>(snapshot);
    }

    public E last() {
        List<Object> current = rows();
        if (current.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return (E) realm.wrap(current.get(current.size() - 1));
    }

    public boolean deleteAllFromRealm() {
        List<Object> current = rows();
        realm.store.delete(current);
        return !current.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.store.watch(this, listener, () -> {
            List<Object> state = new ArrayList<>();
            for (Object o : rows()) {
                state.add(System.identityHashCode(o));
                state.add(MemoryStore.state(o));
            }
            return state;
        }, (before, now) -> listener.onChange(this));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.store.unwatch(this, listener);
    }

    public void removeAllChangeListeners() {
        realm.store.unwatch(this, null);
    }
}
