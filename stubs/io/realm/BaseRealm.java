package io.realm;

import java.io.Closeable;

// Stand-in for Realm's BaseRealm, the common part of Realm and DynamicRealm: a cheap handle on the
// in-memory store of its configuration. The write transaction belongs to the thread that began it.
public abstract class BaseRealm implements Closeable {

    final MemoryStore store;
    private volatile boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.store = MemoryStore.get(configuration.name);
    }

    Object wrap(Object o) {
        return o;
    }

    public void beginTransaction() {
        if (isInTransaction()) throw new IllegalStateException("The Realm is already in a write transaction.");
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return store.writeLock.isHeldByCurrentThread();
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
