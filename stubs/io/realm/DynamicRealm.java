package io.realm;

// Stand-in for Realm's DynamicRealm: the same in-memory store, with classes named by their simple
// name and objects seen as DynamicRealmObject.
public class DynamicRealm extends BaseRealm {

    DynamicRealm(RealmConfiguration configuration) {
        super(configuration);
    }

    @Override
    Object wrap(Object o) {
        return o == null ? null : new DynamicRealmObject(o);
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        return new RealmQuery<>(this, store.classNamed(className));
    }
}
