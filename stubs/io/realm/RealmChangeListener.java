package io.realm;

// Stand-in for Realm's RealmChangeListener.
public interface RealmChangeListener<T> {

    void onChange(T t);
}
