package com.zalviren.carbon.provider.network.interactor.event;

import android.graphics.Bitmap;
import androidx.annotation.Nullable;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.QrItem;
import com.zalviren.carbon.model.entity.Question;
import com.zalviren.carbon.model.entity.QuestionAndAnswer;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SessionExchange;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.realtime.UserBoard;
import com.zalviren.carbon.model.event.ClearSessionEvent;
import com.zalviren.carbon.model.event.RemoveChangeListenerEvent;
import com.zalviren.carbon.model.request.JoinEventRequest;
import com.zalviren.carbon.model.request.RoomRequest;
import com.zalviren.carbon.model.response.VideoRoomListResponse;
import com.zalviren.carbon.model.response.VideoRoomResponse;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.ReminderHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.helper.UserHelper;
import com.zalviren.carbon.provider.helper.WallHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.attendeeholder.AttendeeHolderInteractor;
import com.zalviren.carbon.provider.network.service.EventService;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches event content from EventService and writes most results to Realm before emitting them.
 * It also listens on the shared event bus for session-clear and listener-removal events.
 */
public class EventInteractorImpl implements EventInteractor {

    /**
     * Shared by every instance. handleClearSessionEvent unregisters the instance that receives it
     * from this manager.
     */
    private static final EventBusManager EVENT_BUS_MANAGER = BasePresenterImpl.getEventBusManager();
    protected final String TAG = getClass().getSimpleName();

    private final Single<EventService> eventServiceSingle;

    private final AttendeeHolderInteractor attendeeHolderInteractor;

    // region [Post]

    @Override
    public Single<Post> getPost(long eventId, long componentId, long postId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getPostJsonApi(eventId, componentId, postId)
                .I())
                .flatMap(WallHelper::handlePostJsonApi)
                .flatMap(post1 -> WallHelper.loadPost(post1, eventId))
                .onErrorResumeNext(throwable -> {
                    // Only an offline error triggers the local fallback. The Post is looked up by
                    // postId in the default Realm, and that Realm is closed by the try block
                    // before the Single is returned. On a cache miss, or on any other error, the
                    // original throwable is passed on unchanged.
                    if (OfflineErrorManager.isOfflineError(throwable)) {
                        // Try and retrieve post from offline db
                        try (Realm realm = Realm.getDefaultInstance()) {
                            Post post = RealmInteractorImpl.getAndCopyFromRealmById(realm,
                                    Post.class,
                                    postId);
                            if (post != null) {
                                return Single.just(post);
                            }
                        }
                    }

                    return Single.error(throwable);
                });
    }


    @Override
    public Single<PaginationHolder<List<Post>>> getPostList(String pageUrl, long eventId, long componentId) {
        return getWallPostListJsonApiPage(pageUrl, eventId, componentId)
                .flatMap(document -> {
                    // Raw list handed to Post.fromJsonApi and read back only after parsing. It is
                    // created per page, so users from different pages never mix.
                    List miniUsers = new ArrayList<>();

                    return Single.just(Post.fromJsonApi(document, miniUsers))
                            .flatMap(posts -> {
                                // An empty list means no local merge and no Realm write. Otherwise
                                // the users are merged with local data and written synchronously,
                                // before the posts move down the chain.
                                if (ListUtils.isNotEmpty(miniUsers)) {
                                    UserHelper.updateMiniUserListFromLocal(miniUsers);
                                    RealmInteractorImpl.copyToRealmOrUpdateSync(miniUsers);
                                }

                                return Single.just(posts);
                            })
                            .flatMap(posts -> Single.just(new PaginationHolder<>(posts, document.getMetaJsonApi(), document.getLinkJsonApi())));
                }).flatMap(postPaginationHolder -> WallHelper.loadPostList(postPaginationHolder.getPaginatedData(), eventId, componentId)
                        .flatMap(posts -> {
                            // The holder is changed in place. Posts from loadPostList replace the
                            // parsed ones, while meta and links are kept.
                            postPaginationHolder.setPaginatedData(posts);

                            return Single.just(postPaginationHolder);
                        }));
    }


    // endregion [Post]

    // region [Question & Answer]

    @Override
    public Single<QuestionAndAnswer[]> getQaItem(long eventId, long componentId,
                                                 @Nullable Long sessionId,
                                                 @Nullable Long liveStreamId) {
        return eventServiceSingle.flatMap(eventService -> {
            // A session id takes precedence over a live stream id. Null or non-positive ids count
            // as absent, which falls back to the component-level Q&A item.
            if (sessionId != null && sessionId > 0) {
                return eventService.getSessionQAItemJsonApi(eventId, componentId, sessionId).I();
            } else if (liveStreamId != null && liveStreamId > 0) {
                return eventService.getLiveStreamQAItemJsonApi(eventId, componentId, liveStreamId).I();
            } else {
                return eventService.getComponentQAItemJsonApi(eventId, componentId).I();
            }
        }).flatMap(response -> {
            // The result is always an array. A document that parses to null gives an empty array,
            // not an error.
            QuestionAndAnswer qamodel = QuestionAndAnswer.fromJsonApi(response.get());
            if (qamodel != null) {
                return Single.just(ListUtils.asList(new QuestionAndAnswer[]{qamodel}));
            } else {
                return Single.just(new QuestionAndAnswer[0]);
            }
        });
    }


    @Override
    public Single<PaginationHolder<List<Question>>> getQaList(long eventId, long componentId,
                                                              Long sessionId, Long liveStreamId) {
        return getQuestionListPage("", eventId, componentId, sessionId, liveStreamId);
    }

    @Override
    public Single<Question[]> getQaQuestion(long eventId, long componentId, @Nullable Long sessionId,
                                            @Nullable Long liveStreamId, long questionId) {
        return eventServiceSingle.flatMap(eventService -> {
            // Same precedence as getQaItem: a session id first, then a live stream id, otherwise
            // component level.
            if (sessionId != null && sessionId > 0) {
                return eventService.getSessionQaQuestionJsonApi(eventId, componentId, sessionId, questionId).I();
            } else if (liveStreamId != null && liveStreamId > 0) {
                return eventService
                        .getLiveStreamQaQuestionJsonApi(eventId, componentId, liveStreamId, questionId).I();

            } else {
                return eventService.getComponentQaQuestionJsonApi(eventId, componentId, questionId).I();
            }
        }).flatMap(response -> {
            // A single Question is parsed from document.get(). A null result gives an empty array.
            Question question = Question.fromJsonApi(response.get());
            if (question != null) {
                return Single.just(ListUtils.asList(new Question[]{question}));
            } else {
                return Single.just(new Question[0]);
            }
        });
    }

    // endregion [Question & Answer]

    // region [Qr Item]

    @Override
    public Single<QrItem> getQrItem(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getQrItem(eventId, componentId).I())
                .flatMap(qrResponse -> {
                    QrItem qrItem = qrResponse.getQrItem();

                    // Save qr code as bitmap string
                    Bitmap qrBitmap = EventHelper.generateQr(qrItem.getCode());
                    if (qrBitmap != null) {
                        qrItem.setQrImage(EventHelper.bitmapToString(qrBitmap));
                    }

                    // Save on our realm
                    return RealmInteractorImpl.copyToRealmOrUpdateAsync(qrItem);
                });
    }

    // endregion [Qr Item]

    // region [Referral]

    @Override
    public Single<String> getReferIdentifier() {
        return eventServiceSingle.flatMap(eventService -> eventService.getReferIdentifier().I())
                .flatMap(referResponse -> Single.just(referResponse.getIdentifier()));
    }

    // endregion [Referral]

    // region [Region]

    @Override
    public Single<Region> getRegion(long eventId, long componentId, long regionId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getRegion(eventId, componentId, regionId)
                .I())
                .flatMap(regionResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(regionResponse.getRegion()));
    }

    @Override
    public Single<List<Region>> getRegions(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getRegions(eventId, componentId).I())
                .flatMap(regionResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(regionResponse.getRegions()));
    }

    // endregion [Region]

    @Override
    public Single<String> getRoomId(String latitude, String longitude) {
        // The request is built once, when this method is called, and reused by every subscription.
        RoomRequest roomRequest = new RoomRequest();
        roomRequest.setLatitude(latitude);
        roomRequest.setLongitude(longitude);
        return eventServiceSingle.flatMap(eventService -> eventService.getRoom(roomRequest).I())
                .flatMap(roomResponse -> Single.just(roomResponse.getRoomId()));
    }

    // region [Session]

    @Override
    public Single<Session> getSession(long eventId, long componentId, long sessionId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getSessionJsonApi(eventId,
                componentId,
                sessionId).I())
                .flatMap(document -> {
                    // Here a null parse is an error that carries the id, unlike the Q&A getters,
                    // which return empty arrays.
                    Session session = Session.fromJsonApi(document.get());
                    if (session != null) {
                        return Single.just(session);
                    } else {
                        return Single.error(new NullPointerException("Could not fetch session by id: " + sessionId));
                    }
                })
                .flatMap(session -> Single.just(SessionHelper.updateSessionFromRealm(session)))
                .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync);
    }

    @Override
    public Single<List<Session>> getSessions(long eventId, long componentId) {
        return fetchAndPrepareSessions(eventId, componentId);
    }


    @Override
    public Single<List<Session>> getSessionsDifference(long eventId, long componentId) {
        // The stored timestamp is read lazily, on subscription. With no board for "session" on
        // this component, 0L is passed on.
        return Single.fromCallable(() -> {
            UserBoard userBoard = EventHelper.getTimestampForComponent("session",
                    eventId,
                    componentId);
            return userBoard != null ? userBoard.getTimestamp() : 0L;
        }).flatMap(timestamp -> lambdaSessionsDifference(eventId, componentId, timestamp))
                .onErrorResumeNext(throwable -> lambdaSessionsDifferenceError(throwable));
    }
    // endregion [Session]

    // region [Social Networks]

    @Override
    public Single<SocialAccount> getSocialAccount(long eventId, long componentId, long socialAccountId) {
        return eventServiceSingle.flatMap(
                eventService -> eventService.getSocialAccount(eventId, componentId, socialAccountId)
                        .I())
                .flatMap(socialAccountResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(socialAccountResponse
                        .getSocialAccount()));
    }

    @Override
    public Single<List<SocialAccount>> getSocialAccounts(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getSocialAccounts(eventId, componentId)
                .I())
                .flatMap(socialAccountListResponse -> RealmInteractorImpl
                        .copyToRealmOrUpdateAsync(socialAccountListResponse.getSocialAccounts()));
    }

    // endregion


    // region [Track]

    @Override
    public Single<Track> getTrack(long eventId, long componentId, long trackId) {
        return eventServiceSingle.flatMap(
                eventService -> eventService.getTrack(eventId, componentId, trackId).I())
                .flatMap(trackResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(trackResponse.getTrack()));
    }

    @Override
    public Single<List<Track>> getTracks(long eventId, long componentId) {
        return eventServiceSingle.flatMap(eventService -> eventService.getTracks(eventId, componentId).I())
                .flatMap(trackListResponse -> RealmInteractorImpl
                        .copyToRealmOrUpdateAsync(trackListResponse.getTracks()));
    }

    // endregion [Track]

    // region [Session Exchange]

    @Override
    public Completable getUserSpecificSessionExchangeList(long eventId, long componentId) {
        return eventServiceSingle.flatMap(service -> service.getUserSpecificSessionExchangeList(eventId, componentId)
                .I())
                .flatMap(document -> RealmInteractorImpl.copyToRealmOrUpdateAsync(SessionExchange.fromJsonApi(document)))
                .r()
                .onErrorResumeNext(throwable -> lambdaUserExchangeError(throwable));
    }

    // endregion [Session Exchange]

    // region [Video Rooms]

    @Override
    public Single<VideoRoomResponse> getVideoRoom(long eventId, long componentId, long roomId) {
        // The response is returned as is and is not written to Realm.
        return eventServiceSingle.flatMap(service -> service.getVideoRoom(eventId, componentId, roomId).I());
    }

    @Override
    public Single<VideoRoomListResponse> getVideoRoomList(long eventId, long componentId) {
        return eventServiceSingle.flatMap(service -> service.getVideoRoomList(eventId, componentId).I());
    }

    // endregion [Video Rooms]

    // region [Waiting QA]

    @Override
    public Single<List<Question>> getWaitingQaList(long eventId, long componentId,
                                                   @Nullable Long sessionId, @Nullable Long liveStreamId) {

        // The URL is built lazily, with the same id precedence as getQaItem. For example, eventId
        // 5, componentId 7 and sessionId 9 give
        // "v4/events/5/components/7/sessions/9/question_and_answer/questions/waiting". The third
        // argument carries its own leading slash.
        return Single.fromCallable(() -> {
            String waitingQaUrl;

            if (sessionId != null && sessionId > 0) {
                waitingQaUrl =
                        String.format(
                                "v4/events/%1$s/components/%2$s%3$s/%4$s/question_and_answer/questions/waiting",
                                eventId,
                                componentId,
                                "/sessions",
                                sessionId);
            } else if (liveStreamId != null && liveStreamId > 0) {
                waitingQaUrl =
                        String.format(
                                "v4/events/%1$s/components/%2$s%3$s/%4$s/question_and_answer/questions/waiting",
                                eventId,
                                componentId,
                                "/live_streams",
                                liveStreamId);
            } else {
                // At component level the path uses the qa_item segment instead of a sessions or
                // live_streams segment.
                waitingQaUrl =
                        String.format(
                                "v4/events/%1$s/components/%2$s/qa_item/question_and_answer/questions/waiting",
                                eventId,
                                componentId);
            }

            return waitingQaUrl;
        }).flatMap(url -> lambdaWaitingQaList(url))
                .flatMap(jsonApiDocument -> Single.just(Question.fromJsonApi(jsonApiDocument)));
    }

    // endregion [Waiting QA]

    // region [Web Item]

    @Override
    public Single<WebItem> getWebItem(long eventId, long componentId) {
        return eventServiceSingle.flatMap(
                eventService -> eventService.getWebItem(eventId, componentId).I())
                .flatMap(webResponse -> RealmInteractorImpl.copyToRealmOrUpdateAsync(webResponse.getWebItem()));
    }

    // endregion [Web Item]

    @Subscribe
    protected synchronized void handleClearSessionEvent(ClearSessionEvent clearSessionEvent) {
        Logger.log(TAG, "handleClearSessionEvent() called with: clearSessionEvent = [" + clearSessionEvent + "]");

        // After this, the instance receives no more bus events, including
        // RemoveChangeListenerEvent.
        EVENT_BUS_MANAGER.unregister(this);
    }

    @Subscribe
    protected synchronized void handleRemoveChangeListenerEvent(RemoveChangeListenerEvent removeChangeListenerEvent) {
        Logger.log(TAG, "handleRemoveChangeListenerEvent() called with: removeChangeListenerEvent = [" + removeChangeListenerEvent + "]");

        // Order: event-dependent disposables, then global-update disposables, then event ids.
        // Synchronized with the other synchronized methods on this instance.
        clearDisposableEventDependent();
        clearDisposableGlobalUpdate();
        clearEventIds();
    }

    @Override
    public synchronized Completable handleSessionReminders() {
        // Gets a Realm instance and delegates to the overload that takes a Realm.
        return RealmInteractorImpl.getRealmInstance()
                .flatMapCompletable(this::handleSessionReminders);
    }

    @Override
    public Single<Boolean> hasCommunity(Realm realm) {
        // True only when the community query matches at least one row.
        return getCommunityQuery(realm)
                .flatMap(communityQuery -> Single.just(communityQuery.count()))
                .map(count -> count > 0);
    }

    @Override
    public Single<Boolean> hasCurrentAndUpcomingEvent(Realm realm) {
        // True only when the query matches at least one current or upcoming event.
        return getCurrentAndUpcomingEventQuery(realm)
                .flatMap(eventQuery -> Single.just(eventQuery.count()))
                .map(count -> count > 0);
    }

    @Override
    public Single<Boolean> hasPastEvent(Realm realm) {
        // True only when the query matches at least one past event.
        return getPastEventQuery(realm)
                .flatMap(eventQuery -> Single.just(eventQuery.count()))
                .map(count -> count > 0);
    }

    @Override
    public Single<User> joinEvent(Event event, String passphrase) {

        // A new request carrying the passphrase is built for each subscription. The response is
        // turned into a User, updated with the joined event, and then checked, in that order.
        return eventServiceSingle.flatMap(eventService -> {
            JoinEventRequest joinEventRequest = new JoinEventRequest();
            joinEventRequest.setPassphrase(passphrase);
            return eventService.joinEvent(event.getId(), joinEventRequest).I();
        }).flatMap(attendeeResponse -> lambdaJoinEventResponse(attendeeResponse))
                .flatMap(user -> lambdaJoinEventUser(event, user))
                .flatMap(user -> lambdaJoinEventCheck(user));
    }

    @Override
    public Single<Event> loadEventCompletely(long eventId) {
        return loadEventCompletely(eventId, false);
    }

    @Override
    public synchronized Completable removeComponentMembers(final long componentId) {
        Logger.log(TAG, "removeComponentMembers() called with: componentId = [" + componentId + "]");

        // All deletions for one call run inside a single Realm transaction.
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                Component component = RealmInteractorImpl.getRealmObjectById(realm,
                        Component.class,
                        componentId);

                // A missing component is only logged, and the Completable still completes
                // normally.
                if (component == null) {
                    Logger.warn(TAG, "removeComponentMembers: component is null with id: " + componentId);
                    return;
                }

                // The type id selects which child objects are purged. Any type not listed below,
                // such as 12, is only logged and nothing is deleted.
                final int componentType = component.getTypeId();
                long id = component.getId();

                switch (componentType) {
                    case 1:
                        RealmResults<Description> descriptionRealmResults = getComponentItemsQuery(Description.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(descriptionRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, descriptionRealmResults);
                        }
                        break;
                    case 2:
                        // Tracks with isNoTrack set to true are kept. Every Session of the
                        // component is removed.
                        RealmResults<Track> sessionTrackRealmResults = getComponentItemsQuery(Track.class, realm, id)
                                .equalTo("isNoTrack", false)
                                .findAll();
                        if (ListUtils.isNotEmpty(sessionTrackRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, sessionTrackRealmResults);
                        }

                        // Sessions, reminders and attendee holders go in the same transaction as
                        // the tracks.
                        RealmResults<Session> sessionRealmResults = getComponentItemsQuery(Session.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(sessionRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, sessionRealmResults);
                        }

                        // Remove reminders
                        ReminderHelper.deleteRemindersByComponent(realm, id);

                        // Remove attendee holders
                        attendeeHolderInteractor.removeWholeComponentAttendeeHolders(realm, id);
                        break;
                    case 3:
                        // Remove component attendees
                        removeComponentAttendees(realm, id, true);
                        break;
                    case 4:
                        RealmResults<Announcement> announcementRealmResults = getComponentItemsQuery(Announcement.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(announcementRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, announcementRealmResults);
                        }
                        break;
                    case 5:
                        RealmResults<SocialAccount> socialAccountRealmResults = getComponentItemsQuery(SocialAccount.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(socialAccountRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, socialAccountRealmResults);
                        }
                        break;
                    // Types 6, 8 and 14 share one rule: tracks with isNoTrack false are deleted,
                    // and all Items are deleted.
                    case 6:
                    case 8:
                    case 14:
                        RealmResults<Track> trackRealmResults = getComponentItemsQuery(Track.class, realm, id)
                                .equalTo("isNoTrack", false)
                                .findAll();
                        if (ListUtils.isNotEmpty(trackRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, trackRealmResults);
                        }

                        RealmResults<Item> itemRealmResults = getComponentItemsQuery(Item.class, realm, id)
                                .findAll();
                        if (ListUtils.isNotEmpty(itemRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, itemRealmResults);
                        }
                        break;
                    case 7:
                        // Besides the posts, the component's mini attendees are removed.
                        RealmResults<Post> postRealmResults = getComponentItemsQuery(Post.class, realm, id)
                                .findAll();
                        if (ListUtils.isNotEmpty(postRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, postRealmResults);
                        }

                        // Remove mini attendees
                        List miniAttendeeList = AttendeeHelper.getComponentMiniAttendeeListFromRealm(realm,
                                id);
                        if (ListUtils.isNotEmpty(miniAttendeeList)) {
                            RealmInteractorImpl.deleteCascade(realm, miniAttendeeList);
                        }

                        break;
                    case 9:
                        RealmResults<WebItem> webItemRealmResults = getComponentItemsQuery(WebItem.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(webItemRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, webItemRealmResults);
                        }
                        break;
                    case 10:
                        RealmResults<Map> mapRealmResults = getComponentItemsQuery(Map.class, realm, id)
                                .findAll();
                        if (ListUtils.isNotEmpty(mapRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, mapRealmResults);
                        }
                        break;
                    case 11:
                        RealmResults<Region> regionRealmResults = getComponentItemsQuery(Region.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(regionRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, regionRealmResults);
                        }
                        break;
                    case 13:
                        RealmResults<QrItem> qrItemRealmResults = getComponentItemsQuery(QrItem.class,
                                realm,
                                id)
                                .findAll();
                        if (ListUtils.isNotEmpty(qrItemRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, qrItemRealmResults);
                        }
                        break;
                    case 15:
                        RealmResults<LiveStream> liveStreamRealmResults = getComponentItemsQuery(LiveStream.class,
                                realm, id)
                                .findAll();
                        if (ListUtils.isNotEmpty(liveStreamRealmResults)) {
                            RealmInteractorImpl.deleteCascade(realm, liveStreamRealmResults);
                        }
                        break;
                    default:
                        Logger.debug(TAG, "removeComponentMembers: componentType was not handled: " + componentType);
                        break;
                }
            }
        });
    }

    @Override
    public synchronized Completable removeComponentWithItsMembers(final long componentId) {
        Logger.log(TAG, "removeComponentWithItsMembers() called with: componentId = [" + componentId + "]");

        // Members are removed first, in their own transaction. The Component itself is deleted in
        // a second transaction that starts only after the first completes, so a failure in between
        // leaves the Component with no members.
        return removeComponentMembers(componentId)
                .c(RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        Component component = RealmInteractorImpl.getRealmObjectById(realm,
                                Component.class, componentId);


                        // The Component may already be gone, in which case nothing is deleted.
                        if (component != null) {
                            // Remove Component
                            RealmInteractorImpl.deleteCascade(realm, component);
                        }
                    }
                }));
    }

    @Override
    public synchronized Completable removeEventCompletely(long eventId) {
        // Delegates with null as the second argument.
        return removeEventCompletely(eventId, null);
    }

    @Override
    public Single<List<Event>> search(String query, String location, int distance) {
        // Results are emitted as returned and are not written to Realm.
        return eventServiceSingle.flatMap(eventService -> eventService.search(query, location, distance)
                .I())
                .flatMap(eventResponse -> Single.just(eventResponse.getEvents()));
    }
}
