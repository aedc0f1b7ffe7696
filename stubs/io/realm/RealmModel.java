package io.realm;

// Stand-in for Realm's RealmModel: the marker of a stored class.
public interface RealmModel {
}
