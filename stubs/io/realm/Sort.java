package io.realm;

// Stand-in for Realm's Sort.
public enum Sort {
    ASCENDING,
    DESCENDING
}
