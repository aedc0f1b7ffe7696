package io.realm.internal;

// Stand-in for Realm's RealmObjectProxy, the interface of generated proxies. This in-memory Realm
// stores model instances themselves, so no object is ever a proxy.
public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
