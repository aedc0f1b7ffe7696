package io.realm;

import java.util.AbstractList;
import java.util.List;

// Stand-in for Realm's OrderedRealmCollectionSnapshot: the objects of a RealmResults at the moment it
// was taken, so a loop that changes them does not shrink the list it walks.
public class OrderedRealmCollectionSnapshot<E> extends AbstractList<E> {

    private final List<E> objects;

    OrderedRealmCollectionSnapshot(List<E> objects) {
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }
}
