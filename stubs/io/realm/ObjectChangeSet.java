package io.realm;

// Stand-in for Realm's ObjectChangeSet: what a commit changed on one object.
public interface ObjectChangeSet {

    boolean isDeleted();

    String[] getChangedFields();
}
