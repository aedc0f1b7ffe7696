/*
 * Loads the users who liked a wall post, page by page, on top of the paginated attendee-list base.
 * executePostLiker stores the ids and starts the base load for the component. The two overridden
 * task methods supply the first and later pages, and both are built on fetchLikerList. Only a
 * first page that fails offline falls back to data cached in Realm. Separately,
 * UpdateMiniAttendeeEvent posts from the event bus are debounced and applied to single rows of the
 * view.
 */
package com.zalviren.carbon.view.home.pages.events.wall.likerlist;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.event.UpdateMiniAttendeeEvent;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.wall.WallInteractor;
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListPresenterImpl;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class LikerListPresenterImpl extends BasePaginatedAttendeeListPresenterImpl<MiniAttendee, LikerListView>
        implements LikerListPresenter {

    private final WallInteractor wallInteractor;

    protected final ConnectionInteractor connectionInteractor;

    /**
     * Chooses what prepareForOffline returns: false gives an empty list with only the total count
     * set, true gives the cached likers.
     */
    private boolean handleOffline;

    /**
     * Set by executePostLiker. If this, postId or the componentId field is zero or less,
     * fetchLikerList returns an empty page without a request.
     */
    private long eventId;

    private long postId;

    public LikerListPresenterImpl(
            WallInteractor wallInteractor,
            EventInteractor eventInteractor,
            AttendeeInteractor attendeeInteractor,
            ConnectionInteractor connectionInteractor) {
        super(eventInteractor, attendeeInteractor, connectionInteractor);
        this.wallInteractor = wallInteractor;
        this.connectionInteractor = connectionInteractor;
    }

    /**
     * The ids must be stored before executeAttendeeList starts, because fetchLikerList and
     * prepareForOffline read them from the fields.
     */
    public void executePostLiker(long eventId, long componentId, long postId) {
        this.eventId = eventId;
        this.postId = postId;

        executeAttendeeList(componentId);
    }

    @Override
    protected Single<ArrayList<MiniAttendee>> getInitialLoadTask() {
        // In the branch where OfflineErrorManager.isOfflineError returns true, a no-connection snackbar is
        // shown and the offline list is returned. Any other throwable is handed back through
        // Single.error.
        return fetchLikerList().onErrorResumeNext(throwable -> {
            // The error is logged before it is classified. getLoadMoreTask has no such fallback,
            // so an offline error on a later page reaches the caller unchanged.
            Logger.error(TAG, "getInitialLoadTask: ", throwable);

            if (OfflineErrorManager.isOfflineError(throwable)) {
                view.showSnackbarError(R.string.error_no_connection);
                return prepareForOffline(postId);
            } else {
                return Single.error(throwable);
            }
        });
    }

    @Override
    protected Single<ArrayList<MiniAttendee>> getLoadMoreTask() {
        return fetchLikerList();
    }

    private Single<ArrayList<MiniAttendee>> fetchLikerList() {
        // fromCallable defers getDynamicUrl until subscription, so each subscription reads the URL
        // current at that moment rather than when the Single was built.
        return Single.fromCallable(this::getDynamicUrl)
                .flatMap(dynamicUrl -> {

                    if (eventId <= 0 || componentId <= 0 || postId <= 0) {
                        return Single.just(new ArrayList<>());
                    } else {
                        // The first argument is true when TextUtilsFrame finds dynamicUrl empty.
                        // Each response then goes through handlePaginationData to become the item
                        // list.
                        return wallInteractor
                                .getLikerListPage(!TextUtilsFrame.isNotEmpty(dynamicUrl), dynamicUrl, eventId, componentId, postId)
                                .flatMap(this::handlePaginationData);
                    }
                });
    }

    /**
     * Uses its postId argument but takes eventId and componentId from the fields. Each Realm
     * instance is opened and closed inside its callable by try-with-resources.
     */
    private synchronized Single<ArrayList<MiniAttendee>> prepareForOffline(long postId) {
        if (!isHandleOffline()) {
            // Without offline handling the list stays empty. The total count still takes the like
            // count of the cached post, if one is found.
            return Single.fromCallable(() -> {

                try (Realm realm = Realm.getDefaultInstance()) {
                    Post post = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, postId);
                    if (post != null) {
                        view.setTotalItemCount(post.getLikeCount());
                    }
                }

                return new ArrayList<>();
            });
        }

        // Reads cached likers for type "post" and this id. If the cached post is liked, the
        // current user's liker entry is appended and removeDuplicates is run, because the user may
        // already be cached; for example, cached [A, B] with user U liking gives [A, B, U].
        return Single.fromCallable(() -> AttendeeHelper.getMiniAttendeeList("post", postId))
                .flatMap(miniAttendees -> {
                    try (Realm realm = Realm.getDefaultInstance()) {
                        Post post = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, postId);
                        if (post != null) {
                            view.setTotalItemCount(post.getLikeCount());
                            if (post.isLiked()) {
                                User user = SessionManager.getCurrentUser();
                                MiniAttendee liker = AttendeeHelper.prepareLikerAttendee(eventId, componentId, postId, user.getId());
                                if (liker != null) {
                                    miniAttendees.add(liker);
                                    ListUtils.removeDuplicates(miniAttendees);
                                    return Single.just(miniAttendees);
                                }
                            }
                        }
                    }

                    return Single.just(miniAttendees);
                });
    }

    @Subscribe
    protected synchronized void handleUpdateMiniAttendeeEvent(final UpdateMiniAttendeeEvent updateMiniAttendeeEvent) {
        Logger.debug(TAG, "handleUpdateMiniAttendeeEvent() called with: updateMiniAttendeeEvent = [" + updateMiniAttendeeEvent + "]");

        final MiniAttendee miniAttendee = updateMiniAttendeeEvent.getObject();
        if (miniAttendee != null) {
            long updatedItemId = miniAttendee.getId();
            if (updatedItemId != lastUpdatedItemId) {
                lastUpdatedItemId = updatedItemId;
                createNextUpdateItemDisposable();
            } else {
                clearUpdateItemDisposable();
            }

            // The timer fires on the Android main thread, so updateItem reaches the view on the UI
            // thread with the event's removed flag.
            addUpdateItemDisposable(Completable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribeWith(new FrameCompletableObserver() {
                        @Override
                        public void onComplete() {
                            super.onComplete();

                            view.updateItem(miniAttendee, updateMiniAttendeeEvent.isRemoved());
                        }
                    }));
        }
    }

    /**
     * Read under the same instance lock that prepareForOffline holds.
     */
    public synchronized boolean isHandleOffline() {
        return handleOffline;
    }

    public void setHandleOffline(boolean handleOffline) {
        this.handleOffline = handleOffline;
    }
}
