package io.realm;

import androidx.annotation.Nullable;

// Stand-in for Realm's RealmObjectChangeListener.
public interface RealmObjectChangeListener<T extends RealmModel> {

    void onChange(T t, @Nullable ObjectChangeSet changeSet);
}
