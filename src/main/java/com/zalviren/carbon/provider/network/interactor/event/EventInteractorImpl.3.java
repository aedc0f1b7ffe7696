package com.zalviren.carbon.provider.network.interactor.event;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.ComponentNotify;
import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SocialAccount;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.model.entity.realtime.BadgeIdsRealtime;
import com.zalviren.carbon.model.entity.realtime.CommentCreatedAtRealtime;
import com.zalviren.carbon.model.entity.realtime.CreatedAtRealtime;
import com.zalviren.carbon.model.entity.realtime.PostComment;
import com.zalviren.carbon.model.entity.realtime.PostLike;
import com.zalviren.carbon.model.entity.realtime.SessionJoin;
import com.zalviren.carbon.model.entity.realtime.SessionRating;
import com.zalviren.carbon.model.event.CommentTimestampEvent;
import com.zalviren.carbon.model.event.PostTimestampEvent;
import com.zalviren.carbon.model.event.UpdateComponentEvent;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.google.firebase.database.DatabaseReference;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the realtime change listeners for one event, one node at a time. Each registration
 * gets the same user from getUser() and the same reset flag.
 */
public class EventInteractorImpl implements EventInteractor {

    /**
     * Synchronized so that two calls on the same instance cannot interleave their listener
     * registrations or their writes into the list being built.
     */
    private synchronized List<Single<Boolean>> initChangeListenerList(final long eventId, boolean reset) {
        // Define list to compute.
        List<Single<Boolean>> singles = new ArrayList<>();

        // The announcement, component, notify_user/component, region, description, social_account,
        // web_item, live_stream, map and session_rating nodes hang off this reference. Moving a
        // node to the other reference changes which database path it listens on.
        final DatabaseReference rootRef = getDatabaseReferenceEventDependentEventId(eventId);
        // The post, comment, post_comment, post_like, session, session_join, item and track nodes
        // hang off this reference, under the "v4" segment. session_rating stays on rootRef even
        // though session and session_join are here.
        final DatabaseReference postRef = getDatabaseReferenceEventDependentEventId(eventId, "v4");

        // Announcement
        addSingleList(singles, eventId, Announcement.class, RealTimeManager.addItemChangeListenersCompletable(rootRef.child("announcement"), Announcement.class,
                realTime -> getAnnouncements(realTime.getEventId(), realTime.getComponentId())
                        .r(),
                realTime -> getAnnouncement(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                        .r(), getUser(), reset));

        // Post
        addSingleList(singles, eventId, Post.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("post"), Post.class, CreatedAtRealtime.class,
                postRealtimeModel -> removeComponentWithItsMembers(postRealtimeModel.getComponentId())
                        .e(getPostList("", postRealtimeModel.getEventId(), postRealtimeModel.getComponentId()))
                        .r(),
                postRealtimeModel -> Completable.create(emitter -> {
                    // A post item change only posts a bus event. It does not write to the local
                    // store, unlike the post_comment and post_like handlers below.
                    postBusEvent(new PostTimestampEvent(postRealtimeModel));
                    // Completes straight after posting. If postBusEvent throws inside
                    // Completable.create, RxJava signals onError instead.
                    emitter.onComplete();
                }),
                getUser(), reset));

        // Comment
        addSingleList(singles, eventId, Comment.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("comment"), Comment.class, CommentCreatedAtRealtime.class,
                null, postRealtimeModel -> Completable.create(emitter -> {
                    // Comment has no list-level handler (null above), so every comment change ends
                    // up here as a timestamp event only.
                    postBusEvent(new CommentTimestampEvent(postRealtimeModel));
                    emitter.onComplete();
                }), getUser(), reset));

        // Post comment
        addSingleList(singles, eventId, PostComment.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("post_comment"), Post.class, PostComment.class,
                null, input -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm result) {
                        // The post is looked up by the id carried in the realtime model. Only the
                        // comment count is replaced, and the other fields are written back as they
                        // were read.
                        Post post = RealmInteractorImpl.getAndCopyFromRealmById(result, Post.class, input.getId());
                        // A post that is not in the local store yet is skipped. The change is
                        // dropped, not fetched.
                        if (post != null) {
                            // Update post comment count
                            post.setCommentCount(input.getCommentCount());
                            // Update post in realm
                            RealmInteractorImpl.copyToRealmOrUpdateSync(post);
                        }
                    }
                }), getUser(), reset));

        // Post like
        addSingleList(singles, eventId, PostLike.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("post_like"), Post.class, PostLike.class,
                null,
                input -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm result) {
                        // Same lookup as post_comment, but only the like count is replaced.
                        Post post = RealmInteractorImpl.getAndCopyFromRealmById(result, Post.class, input.getId());
                        // A missing post means the like count change is dropped.
                        if (post != null) {
                            // Update post like count
                            post.setLikeCount(input.getLikeCount());
                            // Update post in realm
                            RealmInteractorImpl.copyToRealmOrUpdateSync(post);
                        }
                    }
                }), getUser(), reset));


        // Session
        addSingleList(singles, eventId, Session.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("session"), Session.class, BadgeIdsRealtime.class,
                null,
                realTime -> handleBadgeIdsRealtimeTask(realTime, 2),
                getUser(), reset));

        // Session join
        addSingleList(singles, eventId, SessionJoin.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("session_join"), Session.class, SessionJoin.class,
                null,
                sessionJoin -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm result) {
                        // The session is looked up by the id in the join model. Only the attendee
                        // count comes from the realtime data.
                        Session session = RealmInteractorImpl.getAndCopyFromRealmById(result, Session.class, sessionJoin.getId());
                        // A session that is not stored locally is skipped, and the count is lost
                        // until the next full load.
                        if (session != null) {
                            // Update session attendee count
                            session.setAttendeeCount(sessionJoin.getAttendeeCount());
                            // Update session in realm
                            RealmInteractorImpl.copyToRealmOrUpdateSync(session);
                        }
                    }
                }), getUser(), reset));

        // Session rating
        addSingleList(singles, eventId, SessionRating.class, RealTimeManager.addItemChangeListenersCompletable(rootRef.child("session_rating"), Session.class, SessionRating.class,
                null,
                sessionRating -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm result) {
                        // Looked up by the rating model's id, and skipped when absent, like the
                        // other count updates.
                        Session session = RealmInteractorImpl.getAndCopyFromRealmById(result, Session.class, sessionRating.getId());
                        if (session != null) {
                            // Update session rating
                            session.setAverageRating(sessionRating.getAverageRating());
                            // Both rating fields are set on the same object before one write. This
                            // path never stores a new average alongside an old count.
                            session.setRatingCount(sessionRating.getRatingCount());
                            // Update session in realm
                            RealmInteractorImpl.copyToRealmOrUpdateSync(session);
                        }
                    }
                }), getUser(), reset));

        // Component
        addSingleList(singles, eventId, Component.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("component"), Component.class,
                        realTime -> getComponents(realTime.getEventId())
                                .o(components -> {
                                    // Collect fetches for components of type 13
                                    List<Single<Component>> compSingles = new ArrayList<>();
                                    // Only components with type id 13 that also carry an event get
                                    // an extra fetch. All other components rely on the list reload
                                    // alone.
                                    for (Component component : components) {
                                        if (13 == component.getTypeId()) {
                                            Event event = component.getEvent();
                                            // executeFetchingComponent needs the event, so
                                            // components without one are left out of the extra
                                            // fetches.
                                            if (event != null) {
                                                compSingles.add(executeFetchingComponent(event, component));
                                            }
                                        }
                                    }
                                    // Run the fetches if there are any, else complete
                                    if (ListUtils.isNotEmpty(compSingles)) {
                                        return Single.d(compSingles)
                                                .u()
                                                .r();
                                    }
                                    return Completable.f();
                                }),

                        realTime -> getComponent(realTime.getEventId(), realTime.getId())
                                .n(component -> {
                                    // The single-item path applies the same type-13-with-event
                                    // rule as the list path above.
                                    if (13 == component.getTypeId()) {
                                        Event event = component.getEvent();
                                        if (event != null) {
                                            return executeFetchingComponent(event, component);
                                        }
                                    }
                                    // Components that do not match, or that have no event, pass
                                    // through unchanged.
                                    return Single.just(component);
                                })
                                .r(),
                        getUser(), reset));


        // Notify user component
        addSingleList(singles, eventId, ComponentNotify.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("notify_user").child("component"), ComponentNotify.class,
                        realTime -> getComponents(realTime.getEventId())
                                .r(),

                        realTime -> getComponent(realTime.getEventId(), realTime.getId())
                                .o(component -> {
                                    // The component is fetched on every change, but the bus event
                                    // goes out only when the realtime model has notifyUser set.
                                    if (realTime.isNotifyUser()) {
                                        // Update component
                                        postBusEvent(new UpdateComponentEvent(component, false, true));
                                    }
                                    // Completes whether or not an event was posted.
                                    return Completable.f();
                                }),

                        getUser(), reset));

        // Item
        addSingleList(singles, eventId, Item.class, RealTimeManager.addItemChangeListenersCompletable(postRef.child("item"), Item.class, BadgeIdsRealtime.class,
                null,
                realTime -> handleBadgeIdsRealtimeTask(realTime, 6),
                getUser(), reset));

        // Track
        addSingleList(singles, eventId, Track.class,
                RealTimeManager.addItemChangeListenersCompletable(postRef.child("track"), Track.class,
                        realTime -> getTracks(realTime.getEventId(), realTime.getComponentId())
                                .r(),

                        realTime -> getTrack(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                                .r(),
                        getUser(), reset));

        // Region
        addSingleList(singles, eventId, Region.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("region"), Region.class,
                        realTime -> getRegions(realTime.getEventId(), realTime.getComponentId())
                                .r(),

                        realTime -> getRegion(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                                .r(),
                        getUser(), reset));

        // Description
        addSingleList(singles, eventId, Description.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("description"), Description.class, null,
                        realTime -> getEventDetail(realTime.getEventId())
                                .n(this::getEventOverview)
                                .r(),
                        getUser(), reset));

        // Social account
        addSingleList(singles, eventId, SocialAccount.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("social_account"), SocialAccount.class,
                        realTime -> getSocialAccounts(realTime.getEventId(), realTime.getComponentId())
                                .r(),

                        realTime -> getSocialAccount(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                                .r(),
                        getUser(), reset));

        // Web item
        addSingleList(singles, eventId, WebItem.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("web_item"), WebItem.class, null,

                        realTime -> getWebItem(realTime.getEventId(), realTime.getComponentId())
                                .r(),
                        getUser(), reset));

        // LiveStream
        addSingleList(singles, eventId, LiveStream.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("live_stream"), LiveStream.class, null,
                        realTime -> getLiveStream(realTime.getEventId(), realTime.getComponentId())
                                .r(),
                        getUser(), reset));

        // Map
        addSingleList(singles, eventId, Map.class,
                RealTimeManager.addItemChangeListenersCompletable(rootRef.child("map"), Map.class,
                        realTime -> getMaps(realTime.getEventId(), realTime.getComponentId())
                                .r(),
                        realTime -> getMap(realTime.getEventId(), realTime.getComponentId(), realTime.getId())
                                .r(),
                        getUser(), reset));

        // The list holds the Singles added by each addSingleList call above, in the order the
        // nodes were registered.
        return singles;
    }

}
