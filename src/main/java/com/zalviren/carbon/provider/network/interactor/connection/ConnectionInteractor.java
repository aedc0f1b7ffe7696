/*
 * Declares connection operations between users: CSV-style export by type, note and bookmark
 * updates, adding and removing, and single lookup. It also declares the whole accepted, incoming
 * and outgoing lists, each in a pair of overloads with and without a needsSort flag. The
 * Realm-taking variants return live RealmResults.
 */
package com.zalviren.carbon.provider.network.interactor.connection;

import com.zalviren.carbon.model.entity.Connection;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public interface ConnectionInteractor {

    Completable exportConnections(String type);

    Single<Connection> updateNote(long userId, String newNote);

    Single<Connection> updateBookmarkStatus(long userId, boolean isBookmarked);

    Completable removeConnection(long userId);

    Single<Connection> addConnection(long userId);

    Single<Connection> getConnection(long userId);

    Single<List<Connection>> getWholeAcceptedConnectionList();

    Single<List<Connection>> getWholeAcceptedConnectionList(boolean needsSort);

    Single<List<Connection>> getWholeIncomingConnectionList();

    Single<List<Connection>> getWholeIncomingConnectionList(boolean needsSort);

    Single<List<Connection>> getWholeOutgoingConnectionList();

    Single<List<Connection>> getWholeOutgoingConnectionList(boolean needsSort);

    /**
     * The returned RealmResults belong to the given Realm, so the caller uses them on that Realm's
     * thread and before closing it.
     */
    Single<RealmResults<Connection>> getOutgoingConnections(Realm realm);

    Single<RealmResults<Connection>> getIncomingConnections(Realm realm);

    Single<RealmResults<Connection>> getAcceptedConnections(Realm realm);

    Single<RealmResults<Connection>> getConnections(Realm realm);
}
