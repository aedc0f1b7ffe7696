/*
 * Loads, changes and caches the current user's connections by calling a remote connection service,
 * turning its JSON:API documents into Connection entities, keeping copies in Realm and posting
 * event-bus updates. Each network call is chained onto the lazily supplied service Single. The
 * three list fetches share one path: fetch every page for a status, convert, delete the old local
 * rows of that kind in a transaction, then load and optionally sort the new list. Offline errors
 * fall back to the rows still stored in Realm. When asked, the constructor also subscribes to a
 * realtime database node for the current user and refreshes one connection or all three lists when
 * it changes. The current user comes from SessionManager through getUser, so most queries need a
 * logged-in session.
 */
package com.zalviren.carbon.provider.network.interactor.connection;

import androidx.annotation.NonNull;

import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.ConnectionJsonApi;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.event.UpdateConnectionEvent;
import com.zalviren.carbon.model.event.UpdateConnectionListEvent;
import com.zalviren.carbon.model.request.AddConnectionRequest;
import com.zalviren.carbon.model.request.BaseBookmarkRequest;
import com.zalviren.carbon.model.request.BaseNoteRequest;
import com.zalviren.carbon.model.request.ExportConnectionRequest;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.provider.helper.ChatHelper;
import com.zalviren.carbon.provider.helper.ConnectionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.zalviren.carbon.provider.network.interactor.meeting.MeetingInteractor;
import com.zalviren.carbon.provider.network.service.ConnectionService;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps only the service Single and the meeting interactor as state; each operation that needs
 * Realm opens or receives its own instance.
 */
public class ConnectionInteractorImpl implements ConnectionInteractor {

    protected static final String TAG = ConnectionInteractorImpl.class.getSimpleName();

    /**
     * Shared prefix for the REST paths below and for the realtime database node used in the
     * constructor.
     */
    private static final String V4 = "v4";
    private static final String V4_CONNECTIONS_OUTGOING = V4 + "/connections/outgoing";
    private static final String V4_CONNECTIONS_INCOMING = V4 + "/connections/incoming";
    private static final String V4_CONNECTIONS = V4 + "/connections";

    /**
     * Obtained at subscription time: every operation flatMaps on this Single instead of holding a
     * service reference.
     */
    private final Single<ConnectionService> connectionServiceSingle;
    private final MeetingInteractor meetingInteractor;

    /**
     * Convenience constructor that leaves the realtime listeners off.
     */
    public ConnectionInteractorImpl(Single<ConnectionService> connectionServiceSingle,
                                    MeetingInteractor meetingInteractor,
                                    RealTimeManager realTimeManager) {
        this(connectionServiceSingle, meetingInteractor, realTimeManager, false);
    }

    public ConnectionInteractorImpl(Single<ConnectionService> connectionServiceSingle,
                                    MeetingInteractor meetingInteractor,
                                    RealTimeManager realTimeManager,
                                    boolean addChangeListeners) {
        Logger.debug(TAG, "ConnectionInteractorImpl() called with: connectionServiceSingle = [" + connectionServiceSingle + "], realTimeManager = [" + realTimeManager + "], addChangeListeners = [" + addChangeListeners + "]");
        this.connectionServiceSingle = connectionServiceSingle;
        this.meetingInteractor = meetingInteractor;

        // realTimeManager is only read inside this branch, so with false it is never used.
        if (addChangeListeners) {
            DatabaseReference databaseReference = realTimeManager.getDatabaseReference()
                    .child(V4)
                    .child("user_dependent");

            initValueChangeListeners(databaseReference);
        }
    }

    /**
     * Builds the node <userBoard>/<currentUserId>/connection and hooks change handling to it; it
     * needs a current user at construction time because getUser is dereferenced here.
     */
    private void initValueChangeListeners(DatabaseReference userBoard) {
        Logger.debug(TAG, "initValueChangeListeners() called with: databaseReference = [" + userBoard + "]");

        DatabaseReference refIds = userBoard
                .child(String.valueOf(getUser().getId()))
                .child("connection");

        // Passes the current chat time plus one together with the user id for this node.
        RealTimeManager.setUserBoardToLocal(refIds, ChatHelper.getNowForChat() + 1, getUser().getId());

        // The first getter refreshes the outgoing, incoming and accepted lists in turn, and the
        // second refetches the single connection whose id comes with the RealTime item; both
        // trailing flags are passed as false.
        Completable onChangeCompletable = RealTimeManager.addItemChangeListenersCompletable(refIds,
                Connection.class,
                RealTime.class,
                createOutgoingOnAsyncGetter(),
                createGetConnectionAsyncGetter(),
                getUser(),
                false,
                false);

        // The subscription is not stored, so this class never disposes it.
        onChangeCompletable.subscribe(new FrameCompletableObserver());
    }

    @Override
    public Completable exportConnections(String type) {
        // The export response is discarded; singleOrError fails if the service stream is empty or
        // has more than one item, and ignoreElement keeps only completion or that error.
        return Single.just(new ExportConnectionRequest(type))
                .flatMap(exportConnectionRequest -> connectionServiceSingle
                        .flatMap(connectionService -> connectionService.exportConnectionsJsonApi(exportConnectionRequest).singleOrError()))
                .ignoreElement();
    }

    @Override
    public Single<Connection> updateNote(long userId, String newNote) {
        // fromCallable defers building the request until subscription; the updated connection is
        // mapped from the response and then loaded with the same flags getConnection uses.
        return Single.fromCallable(() -> new BaseNoteRequest(newNote))
                .flatMap(baseNoteRequest -> connectionServiceSingle
                        .flatMap(connectionService -> connectionService.updateNoteJsonApi(userId, baseNoteRequest).singleOrError()))
                .flatMap(carbonObjectDocument -> getConnectionFromResponse(userId, carbonObjectDocument))
                .flatMap(this::loadConnectionOnInteraction);
    }

    @Override
    public Single<Connection> updateBookmarkStatus(long userId, boolean isBookmarked) {
        // Same chain as updateNote but with a bookmark request body.
        return Single.fromCallable(() -> new BaseBookmarkRequest(isBookmarked))
                .flatMap(baseBookmarkRequest -> connectionServiceSingle
                        .flatMap(connectionService -> connectionService.updateBookmarkJsonApi(userId, baseBookmarkRequest).singleOrError()))
                .flatMap(carbonObjectDocument -> getConnectionFromResponse(userId, carbonObjectDocument))
                .flatMap(this::loadConnectionOnInteraction);
    }

    @Override
    public Completable removeConnection(long userId) {
        Logger.debug(TAG, "removeConnection() called with: userId = [" + userId + "]");

        // The local connection is read before the network call so it can still be posted after its
        // rows are deleted.
        return connectionServiceSingle
                .flatMapCompletable(connectionService -> {
                    // One-element array so the lambda below can see the value read inside
                    // try-with-resources.
                    Connection[] connection = {null};
                    try (Realm realm = Realm.getDefaultInstance()) {
                        connection[0] = ConnectionHelper.getConnectionByUserId(realm, userId);
                    }
                    return connectionService.removeConnectionJsonApi(userId).singleOrError()
                            .flatMapCompletable(carbonObjectDocument -> {
                                // Local rows go first, then listeners are told the connection is
                                // no longer a friend or pending; the list event is posted even
                                // when no local connection existed.
                                deleteConnectionList(userId);

                                if (connection[0] != null) {
                                    connection[0].setFriend(false);
                                    connection[0].setPending(false);

                                    BasePresenterImpl.getEventBusManager().post(new UpdateConnectionEvent(connection[0], true));
                                }
                                BasePresenterImpl.getEventBusManager().post(new UpdateConnectionListEvent());

                                return Completable.complete();
                            });
                })
                .andThen(Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()));
    }

    @Override
    public Single<Connection> addConnection(long userId) {
        // After the service creates the connection, it is loaded, a list update event is posted,
        // and it is emitted 500 ms later on the main thread.
        return Single.fromCallable(() -> new AddConnectionRequest(userId))
                .flatMap(addConnectionRequest -> connectionServiceSingle
                        .flatMap(connectionService -> connectionService.addConnectionJsonApi(addConnectionRequest).singleOrError()))
                .flatMap(carbonObjectDocument -> getConnectionFromResponse(userId, carbonObjectDocument))
                .flatMap(connection -> {
                    connection = ConnectionHelper.loadConnection(connection, true,
                            true, false, true);
                    BasePresenterImpl.getEventBusManager().post(new UpdateConnectionListEvent());
                    return Single.just(connection);
                })
                .flatMap(connection -> Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .andThen(Single.just(connection)));
    }

    @Override
    public Single<Connection> getConnection(long userId) {
        // Fetches one connection by user id and loads it; on failure only an offline error can be
        // recovered.
        return connectionServiceSingle
                .flatMap(connectionService -> connectionService.getConnectionJsonApi(userId).singleOrError())
                .flatMap(carbonObjectDocument -> getConnectionFromResponse(userId, carbonObjectDocument))
                .flatMap(connection -> {
                    connection = ConnectionHelper.loadConnection(connection, false, false,
                            true, true);
                    return Single.just(connection);
                })
                .onErrorResumeNext(throwable -> {
                    // Offline: returns the locally stored connection if one exists, otherwise the
                    // original error goes through unchanged, as do all non-offline errors.
                    if (OfflineErrorManager.isOfflineError(throwable)) {
                        try (Realm realm = Realm.getDefaultInstance()) {
                            Connection connection = ConnectionHelper.getConnectionByUserId(realm, userId);
                            if (connection != null) {
                                return Single.just(connection);
                            }
                        }
                    }
                    return Single.error(throwable);
                });
    }

    @Override
    public Single<List<Connection>> getWholeAcceptedConnectionList() {
        // Accepted lists are sorted by default, while incoming and outgoing default to no sorting.
        return getWholeAcceptedConnectionList(true);
    }

    @Override
    public Single<List<Connection>> getWholeAcceptedConnectionList(boolean needsSort) {
        // Every accepted page is fetched, then the user's meetings, and both are combined in the
        // conversion; an error at any step, including the meeting call, goes to the offline
        // fallback.
        return getWholeConnectionList("accepted")
                .flatMap(carbonArrayDocument -> meetingInteractor.getUserMeetingList()
                        .flatMap(meetingList -> Single.just(ConnectionHelper.convertConnectionList(carbonArrayDocument, meetingList))))
                .flatMap(connections -> RealmInteractorImpl.getRealmInstance()
                        .flatMap(realm -> getAcceptedConnections(realm)
                                .flatMap(oldConnections -> {
                                    // In one transaction removes the stored accepted connections
                                    // plus every stored connection exchange and connection meeting
                                    // list, and this happens before the new list is loaded and
                                    // stored.
                                    realm.executeTransaction(realmTransaction -> {
                                        RealmInteractorImpl.deleteCascade(realmTransaction, oldConnections);
                                        RealmInteractorImpl.deleteCascade(realmTransaction, ConnectionHelper.getAllConnectionExchangeList(realmTransaction));
                                        RealmInteractorImpl.deleteCascade(realmTransaction, ConnectionHelper.getAllConnectionMeetingList(realmTransaction));
                                    });
                                    return Single.just(connections);
                                })))
                .flatMap(connectionList -> prepareAndStoreConnectionList("accepted", connectionList, needsSort))
                .onErrorResumeNext(throwable -> getStoredConnectionListWhenOffline("accepted", throwable));
    }

    @Override
    public Single<List<Connection>> getWholeIncomingConnectionList() {
        return getWholeIncomingConnectionList(false);
    }

    @Override
    public Single<List<Connection>> getWholeIncomingConnectionList(boolean needsSort) {
        // Incoming connections are converted without meetings (null) and only the old incoming
        // rows are deleted.
        return getWholeConnectionList("received")
                .flatMap(carbonArrayDocument -> Single.just(ConnectionHelper.convertConnectionList(carbonArrayDocument, null)))
                .flatMap(connections -> RealmInteractorImpl.getRealmInstance()
                        .flatMap(realm -> getIncomingConnections(realm)
                                .flatMap(oldConnections -> {
                                    realm.executeTransaction(realmTransaction -> {
                                        RealmInteractorImpl.deleteCascade(realmTransaction, oldConnections);
                                    });
                                    return Single.just(connections);
                                })))
                .flatMap(connectionList -> prepareAndStoreConnectionList("received", connectionList, needsSort))
                .onErrorResumeNext(throwable -> getStoredConnectionListWhenOffline("received", throwable));
    }

    @Override
    public Single<List<Connection>> getWholeOutgoingConnectionList() {
        return getWholeOutgoingConnectionList(false);
    }

    @Override
    public Single<List<Connection>> getWholeOutgoingConnectionList(boolean needsSort) {
        // Outgoing counterpart of the incoming chain, using the "sent" status and only deleting
        // old outgoing rows.
        return getWholeConnectionList("sent")
                .flatMap(carbonArrayDocument -> Single.just(ConnectionHelper.convertConnectionList(carbonArrayDocument, null)))
                .flatMap(connections -> RealmInteractorImpl.getRealmInstance()
                        .flatMap(realm -> getOutgoingConnections(realm)
                                .flatMap(oldConnections -> {
                                    realm.executeTransaction(realmTransaction -> {
                                        RealmInteractorImpl.deleteCascade(realmTransaction, oldConnections);
                                    });
                                    return Single.just(connections);
                                })))
                .flatMap(connectionList -> prepareAndStoreConnectionList("sent", connectionList, needsSort))
                .onErrorResumeNext(throwable -> getStoredConnectionListWhenOffline("sent", throwable));
    }

    @Override
    public Single<RealmResults<Connection>> getOutgoingConnections(Realm realm) {
        // The query runs at subscription and yields live results bound to the caller's realm, so
        // that realm must stay open while they are used.
        return Single.create(emitter -> {
            // in the outgoing connections
            // the current user is the sourceId
            // and the pending status
            final User user = getUser();
            emitter.onSuccess(realm.where(Connection.class)
                    .equalTo("status", "pending")
                    .equalTo("sourceId", user.getId())
                    .sort("id", Sort.DESCENDING)
                    .findAll());
        });
    }

    @Override
    public Single<RealmResults<Connection>> getIncomingConnections(Realm realm) {
        return Single.create(emitter -> {
            // in the incoming connections
            // the current user is the targetId
            // and the pending status
            final User user = getUser();
            // Newest first by id, matching the outgoing query.
            emitter.onSuccess(realm.where(Connection.class)
                    .equalTo("status", "pending")
                    .equalTo("targetId", user.getId())
                    .sort("id", Sort.DESCENDING)
                    .findAll());
        });
    }

    @Override
    public Single<RealmResults<Connection>> getAcceptedConnections(Realm realm) {
        // Runs the grouped accepted query built below.
        return getAcceptedConnectionsQuery(realm)
                .flatMap(connectionRealmQuery -> Single.just(connectionRealmQuery.findAll()));
    }

    @Override
    public Single<RealmResults<Connection>> getConnections(Realm realm) {
        // Unlike the other queries, the user is read when this method is called, not at
        // subscription; with no status filter it returns pending and accepted rows in either
        // direction, newest connectedAt first.
        final User user = getUser();
        return Single.create(emitter -> emitter.onSuccess(realm.where(Connection.class)
                .equalTo("targetId", user.getId())
                .or()
                .equalTo("sourceId", user.getId())
                .sort("connectedAt", Sort.DESCENDING)
                .findAll()));
    }

    /* Private */

    // when offline, fall back to the locally stored connections
    private Single<? extends List<Connection>> getStoredConnectionListWhenOffline(String type, Throwable throwable) {
        // Returns a copy of the stored list for the given type via the matching Realm query; any
        // non-offline error is re-emitted.
        if (OfflineErrorManager.isOfflineError(throwable)) {
            return RealmInteractorImpl.getCopyOfRealmNeededList(createConnectionOnAsyncGetter(type));
        }
        return Single.error(throwable);
    }

    private Single<List<Connection>> prepareAndStoreConnectionList(String type, List<Connection> connectionList, boolean needsSort) {
        // Loads the converted list with fixed flags and sorts it only when asked; its own errors
        // also fall back to stored data, so both this step and the caller can recover offline.
        return Single.fromCallable(() -> ConnectionHelper.loadConnectionList(connectionList, true, true,
                        false, false))
                .flatMap(connections -> {
                            if (needsSort) {
                                return ConnectionHelper.sortConnectionListAsync(connections);
                            } else {
                                return Single.just(connections);
                            }
                        }
                )
                .onErrorResumeNext(throwable -> getStoredConnectionListWhenOffline(type, throwable));
    }

    /**
     * Maps the document's single resource; a null mapping becomes a NullPointerException error,
     * and userId is used only in its message.
     */
    private Single<Connection> getConnectionFromResponse(long userId, CarbonObjectDocument<ConnectionJsonApi> carbonObjectDocument) {
        return Single.create(emitter -> {
            Connection connection = Connection.fromConnectionJsonApi(carbonObjectDocument.get());

            if (connection == null) {
                emitter.onError(new NullPointerException("couldn't map connection by id: " + userId));
                return;
            }

            emitter.onSuccess(connection);
        });
    }

    @NonNull
    private Single<List<ConnectionJsonApi>> getWholeConnectionList(@NonNull String type) {
        // The start URL is resolved at subscription, then handed with a one-page getter to
        // MoshiHelper, which returns a single list of resources.
        return Single.fromCallable(() -> createUrlFromConnectionStatusType(type))
                .flatMap(url -> MoshiHelper.getResourceListRecursion(url, createConnectionListAsyncGetter()));
    }

    @NonNull
    private String createUrlFromConnectionStatusType(String type) {
        String url;
        // Maps status to path, e.g. "received" gives "v4/connections/incoming" and "accepted"
        // gives "v4/connections"; any other value yields an empty string.
        switch (type) {
            case "sent":
                url = V4_CONNECTIONS_OUTGOING;
                break;

            case "accepted":
                url = V4_CONNECTIONS;
                break;

            case "received":
                url = V4_CONNECTIONS_INCOMING;
                break;

            default:
                url = "";
                break;
        }
        return url;
    }


    /**
     * Fetches one page at the URL the caller gives, which need not be one of the constants above.
     */
    private Single<CarbonArrayDocument<ConnectionJsonApi>> getConnectionListPage(String url) {
        return connectionServiceSingle
                .flatMap(connectionService -> connectionService.getConnectionListJsonApi(url).singleOrError());
    }

    /**
     * Synchronized on this instance, the same lock deleteConnectionList uses, so the two never run
     * at once on one interactor.
     */
    synchronized private User getUser() {
        return SessionManager.getCurrentUser();
    }

    /**
     * Used after note and bookmark updates; loads the connection with the same flags as
     * getConnection.
     */
    private Single<Connection> loadConnectionOnInteraction(Connection connection) {
        connection = ConnectionHelper.loadConnection(connection, false,
                false, true, true);
        return Single.just(connection);
    }

    /**
     * Builds the query for the accepted connections
     *
     * @param realm realm instance to query
     * @return query for connections where the current user is the source or target
     * and the "accepted" status
     */
    private Single<RealmQuery<Connection>> getAcceptedConnectionsQuery(Realm realm) {
        // The group makes the accepted status apply to both the target and source conditions.
        return Single.create(emitter -> {
            final User user = getUser();
            emitter.onSuccess(realm.where(Connection.class)
                    .beginGroup()
                    .equalTo("targetId", user.getId())
                    .or()
                    .equalTo("sourceId", user.getId())
                    .endGroup()
                    .equalTo("status", "accepted")
                    .sort("connectedAt", Sort.DESCENDING));
        });
    }

    /**
     * Clears every stored connection found for the user id, updating each attendee before the row
     * is deleted.
     */
    synchronized private void deleteConnectionList(long userId) {
        Logger.debug(TAG, "deleteConnectionList() called with: userId = [" + userId + "]");

        try (Realm realm = Realm.getDefaultInstance()) {

            realm.executeTransaction(realmTransaction -> {
                Logger.debug(TAG, "execute() called with: realmTransaction = [" + realmTransaction + "]");

                RealmResults<Connection> connections = ConnectionHelper.getConnectionListFromRealm(realmTransaction, userId);

                if (ListUtils.isNotEmpty(connections)) {
                    // Walks from the last index because each delete removes a row from these live
                    // results; counting up would skip entries.
                    for (int i = connections.size() - 1; i >= 0; i--) {
                        Connection connection = connections.get(i);
                        if (connection != null) {
                            // update the connection's attendee object
                            connection.setFriend(false);
                            connection.setPending(false);
                            // The attendee is updated while the connection is still valid, since
                            // deleting it first would leave nothing to read.
                            ConnectionHelper.updateAttendee(realmTransaction, connection);

                            // delete the connection together with its cascaded children
                            RealmInteractorImpl.deleteCascade(realmTransaction, connection);
                        }
                    }
                }
            });
        }
    }

    /**
     * Picks the offline query by type; an unknown type falls back to the incoming query.
     */
    private OnAsyncGetter<Single<RealmResults<Connection>>, Realm> createConnectionOnAsyncGetter(String type) {
        return new OnAsyncGetter<>() {
            @Override
            public Single<RealmResults<Connection>> onGet(Realm realm) {
                switch (type) {
                    case "accepted":
                        return getAcceptedConnections(realm);
                    case "sent":
                        return getOutgoingConnections(realm);
                    case "received":
                        return getIncomingConnections(realm);
                    default:
                        return getIncomingConnections(realm);
                }
            }
        };
    }

    /**
     * Gives the paging helper one page fetch per URL it is handed.
     */
    private OnAsyncGetter<Single<CarbonArrayDocument<ConnectionJsonApi>>, String> createConnectionListAsyncGetter() {
        return new OnAsyncGetter<>() {
            @Override
            public Single<CarbonArrayDocument<ConnectionJsonApi>> onGet(String s) {
                return getConnectionListPage(s);
            }
        };
    }

    private OnAsyncGetter<Completable, RealTime> createGetConnectionAsyncGetter() {
        return new OnAsyncGetter<>() {
            @Override
            public Completable onGet(RealTime realTime) {
                // The RealTime id is passed to getConnection as a user id; the result is only used
                // for completion.
                return getConnection(realTime.getId()).ignoreElement();
            }
        };
    }

    private OnAsyncGetter<Completable, RealTime> createOutgoingOnAsyncGetter() {
        return new OnAsyncGetter<>() {
            @Override
            public Completable onGet(RealTime realTime) {
                // Refreshes outgoing, then incoming, then accepted, discarding each result; an
                // error that survives one step's fallback stops the later ones.
                return getWholeOutgoingConnectionList()
                        .flatMap(connections -> getWholeIncomingConnectionList())
                        .flatMap(connections -> getWholeAcceptedConnectionList()).ignoreElement();
            }
        };
    }

}
