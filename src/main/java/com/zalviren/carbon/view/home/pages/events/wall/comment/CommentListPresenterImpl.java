/*
 * Presents a paginated, newest-first list of comments for one post and keeps it in step with event
 * bus messages. executeCommentList stores the event, component and post ids and starts the base
 * class's paginated load, which pulls each page through fetchCommentListTask. When the initial
 * load fails with an offline error, it falls back to the comments stored locally for the post.
 * lastCreatedAt tracks the newest creation time seen, so realtime timestamp events can decide
 * whether to show the load-new-items control, while insert and update events change rows directly.
 * Connection changes, comment deletion and profile-edit navigation go through interactors and the
 * event bus.
 */
package com.zalviren.carbon.view.home.pages.events.wall.comment;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.realtime.CommentCreatedAtRealtime;
import com.zalviren.carbon.model.event.CommentTimestampEvent;
import com.zalviren.carbon.model.event.InsertCommentEvent;
import com.zalviren.carbon.model.event.OpenMePageWithEditEvent;
import com.zalviren.carbon.model.event.UpdateCommentEvent;
import com.zalviren.carbon.model.event.UpdatePostItemEvent;
import com.zalviren.carbon.provider.helper.ConnectionHelper;
import com.zalviren.carbon.provider.helper.WallHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.wall.WallInteractor;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentPresenterImpl;
import com.zalviren.carbon.view.home.HomeActivity;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.FrameCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class CommentListPresenterImpl
        extends BasePaginatedListFragmentPresenterImpl<Comment, CommentListView>
        implements CommentListPresenter
{
    private final WallInteractor wallInteractor;
    private final ConnectionInteractor connectionInteractor;

    // own inputs
    private long eventId;
    private long componentId;
    /**
     * postId filters every bus event, so events for other posts are ignored. All three ids must be
     * above zero before any page is requested.
     */
    private long postId;

    // other
    private long lastCreatedAt;

    public CommentListPresenterImpl
            (WallInteractor wallInteractor, ConnectionInteractor connectionInteractor)
    {
        this.wallInteractor = wallInteractor;
        this.connectionInteractor = connectionInteractor;
    }

    //region PRIVATE

    /**
     * fetch a page of the 'CommentList' (whether initial or paginated).
     * <p>
     * Uses the dynamic 'next' url from the previous page when there is one;
     * returns an empty list unless eventId, componentId and postId are all set.
     *
     * @return Single<ArrayList < Comment>>: 'CommentList' list with built pagination.
     */
    private Single<ArrayList<Comment>> fetchCommentListTask ()
    {
        // Reading the dynamic url inside fromCallable defers it to subscription time, so each
        // load-more picks up the next link stored by the previous page.
        return Single
                // get dynamic url (next from pagination holder by previous fetching)
                .fromCallable(this::getDynamicUrl)
                .flatMap(dynamicUrl -> {
                    // fetch commentList
                    if (eventId > 0L &&
                            componentId > 0L &&
                            postId > 0L)
                    {
                        // The flag holds true when dynamicUrl has text. The first argument passed
                        // to getCommentListPage is therefore true only when there is no next url,
                        // as on the first page.
                        boolean dynamicUrlEmpty = TextUtilsFrame.isNotEmpty(dynamicUrl);

                        return wallInteractor
                                .getCommentListPage(!dynamicUrlEmpty, dynamicUrl, eventId, componentId, postId)
                                .flatMap(holder -> handlePaginationData(holder));
                    }

                    // If any id is zero or below, an empty list is emitted and no request is made.
                    return Single.just(new ArrayList<>());
                });
    }

    /**
     * Both accessors lock the presenter, the same monitor held by the synchronized bus handlers,
     * so a check-and-update from one handler cannot interleave with another.
     */
    private synchronized long getLastCreatedAt ()
    {
        return lastCreatedAt;
    }

    /**
     * The value only moves forward. With lastCreatedAt at 1000, a call with 900 leaves it at 1000
     * and a call with 1200 sets it to 1200.
     */
    private synchronized void setLastCreatedAt (long lastCreatedAt)
    {
        if (lastCreatedAt > getLastCreatedAt())
            this.lastCreatedAt = lastCreatedAt;
    }

    /**
     * Applies an update or removal to the view after a 500 ms delay on the main thread. A repeated
     * call for the same item id goes through clearUpdateItemDisposable before the new timer is
     * added. A new id is first stored in lastUpdatedItemId, then createNextUpdateItemDisposable is
     * called.
     */
    private synchronized void updateItem (Comment inputItem, boolean isRemoved)
    {
        // for prevent from updating wrong items
        if (inputItem == null || postId != inputItem.getPostId()) return;

        long itemId = inputItem.getId();

        if (itemId != lastUpdatedItemId)
        {
            lastUpdatedItemId = itemId;
            createNextUpdateItemDisposable();
        } else
        {
            clearUpdateItemDisposable();
        }

        addUpdateItemDisposable(
                Completable
                        .timer(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribeWith(new FrameCompletableObserver()
                        {
                            @Override
                            public void onComplete ()
                            {
                                super.onComplete();
                                // Exceptions from the view are logged so they do not escape
                                // onComplete.
                                try
                                {
                                    view.updateItem(inputItem, isRemoved);
                                } catch (Exception ex)
                                {
                                    Logger.error(TAG, "updateItem: ", ex);
                                }

                            }
                        })
        );
    }
    //endregion

    //region ABSTRACT METHODS

    @Override
    protected Single<ArrayList<Comment>> getInitialLoadTask ()
    {
        // An offline error is replaced by a no-connection snackbar and the comments stored locally
        // for postId. Any other error is passed on unchanged.
        return fetchCommentListTask()
                .onErrorResumeNext(throwable -> {
                    Logger.error(TAG, "getInitialLoadTask: ", throwable);

                    // if offline error
                    if (OfflineErrorManager.isOfflineError(throwable))
                    {
                        view.showSnackbarError(R.string.error_no_connection);

                        return Single.just(WallHelper.getPostCommentList(postId));
                    }

                    return Single.error(throwable);
                })
                .flatMap(list -> {
                    if (ListUtils.isNotEmpty(list))
                        setLastCreatedAt(list.get(0).getCreatedAt());

                    return Single.just(list);
                });
    }

    @Override
    protected Single<ArrayList<Comment>> getLoadMoreTask ()
    {
        // Load-more pages skip the offline fallback and do not touch lastCreatedAt.
        return fetchCommentListTask();
    }

    @Override
    protected Comparator<Comment> initComparatorToSort ()
    {
        // Sorts newest first. With createdAt 5 and 3, compare(3, 5) is negative, so the item
        // created at 5 comes first.
        return (item1, item2) -> Long.compare(item2.getCreatedAt(), item1.getCreatedAt());
    }

    //endregion

    //region BUS EVENTS

    @Subscribe
    protected synchronized void handleCommentTimestampEvent (CommentTimestampEvent commentTimestampEvent)
    {
        Logger.debug(TAG, "handleCommentTimestampEvent() called with: commentTimestampEvent = ["
                + commentTimestampEvent + "]");

        // A realtime timestamp for this post shows the load-new-items control in two cases. Either
        // it is newer than lastCreatedAt, which also advances that value, or its comment id is not
        // among the items already in the view.
        CommentCreatedAtRealtime item = commentTimestampEvent.getObject();

        if (item == null || postId != item.getPostId()) return;

        boolean needShow = false;
        long createdAt = item.getCreatedAt();

        if (createdAt > getLastCreatedAt())
        {
            setLastCreatedAt(createdAt);
            needShow = true;
        }

        if (!needShow)
        {
            // A Comment built from just the id serves as the lookup key for contains.
            Comment comment = new Comment(item.getId());
            needShow = !view.getWholeItemList().contains(comment);
        }

        if (needShow)
        {
            view.updateLoadNewItemsVisibility(true);
        }
    }

    @Subscribe
    protected synchronized void handleInsertCommentEvent (InsertCommentEvent insertCommentEvent)
    {
        Logger.debug(TAG, "handleInsertCommentEvent() called with: insertCommentEvent = ["
                + insertCommentEvent + "]");

        Comment comment = insertCommentEvent.getObject();

        if (comment == null || postId != comment.getPostId()) return;

        // The newest-first order puts inserted comments at index 0. Advancing lastCreatedAt here
        // means a later timestamp event for the same comment is not newer, and the comment is
        // already listed, so the control stays hidden.
        setLastCreatedAt(comment.getCreatedAt());

        view.insertItem(0, comment);
    }

    @Subscribe
    protected synchronized void handleUpdateCommentEvent (UpdateCommentEvent updateCommentEvent)
    {
        Logger.debug(TAG, "handleUpdateCommentEvent() called with: updateCommentEvent = ["
                + updateCommentEvent + "]");

        // updateItem does the postId filtering and the 500 ms delay.
        updateItem(updateCommentEvent.getComment(), updateCommentEvent.isRemoved());
    }

    //endregion

    //region OVERRIDDEN METHODS

    @Override
    public void executeCommentList (long eventId, long componentId, long postId)
    {
        // The stored ids are reused by refresh and read by fetchCommentListTask on every page.
        this.eventId = eventId;
        this.componentId = componentId;
        this.postId = postId;

        executePaginatedList();
    }

    @Override
    public void refresh ()
    {
        // super.refresh runs first, then the stored ids restart the paginated load.
        super.refresh();
        executeCommentList(eventId, componentId, postId);
    }

    @Override
    public void addConnection (long userId)
    {
        Logger.debug(TAG, "addConnection() called with: userId = [" + userId + "]");
        addDisposable(connectionInteractor.addConnection(userId)
                .subscribeWith(new WorkerDisposableSingleObserver<>(view, true)));
    }

    @Override
    public void removeConnection (long userId)
    {
        Logger.debug(TAG, "removeConnection() called with: userId = [" + userId + "]");
        // remove only if a connection with this user exists
        try (Realm realm = Realm.getDefaultInstance())
        {
            // A removal request is sent only if a local connection record exists for this user;
            // otherwise the call does nothing. try-with-resources closes the Realm instance.
            if (ConnectionHelper.getConnectionByUserId(realm, userId) != null)
            {
                addDisposable(connectionInteractor.removeConnection(userId)
                        .subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
            }
        }
    }

    @Override
    public void deleteComment (long eventId, final Comment comment)
    {
        addDisposable(
                Single
                        .<Post>create(emitter -> {
                            // The post is looked up by id through getAndCopyFromRealmById, and
                            // success is emitted inside the try block. A missing post is reported
                            // as a NullPointerException error after the Realm is closed.
                            final long postId = comment.getPostId();
                            Post post;
                            try (Realm realm = Realm.getDefaultInstance())
                            {
                                post = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, postId);

                                if (post != null)
                                    emitter.onSuccess(post);
                            }
                            if (post == null)
                                emitter.onError(new NullPointerException("Couldn't fetch post by id: " + postId));
                        })
                        .flatMap(post ->
                                wallInteractor.deleteComment(eventId, post.getComponentId(), post.getId(), comment.getId())
                        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new WorkerDisposableSingleObserver<Post>(view, true)
                        {
                            // On failure, an UpdateCommentEvent for the same comment is posted so
                            // the row can be redrawn, and a retry snackbar is shown.
                            @Override
                            public void onError (Throwable e)
                            {
                                super.onError(e);

                                // fire event to update comment item
                                eventBusManager.post(new UpdateCommentEvent(comment));

                                view.showSnackbarError(R.string.please_try_again);
                            }

                            @Override
                            public void onSuccess (Post post)
                            {
                                // On success, the post returned by the delete request is broadcast
                                // as an UpdatePostItemEvent.
                                super.onSuccess(post);

                                // fire event to update post item
                                eventBusManager.post(new UpdatePostItemEvent(post));
                            }
                        }));

    }

    @Override
    public void openMeWithEdit ()
    {
        // Inside HomeActivity the event is posted at once. Elsewhere, concatWith keeps the order:
        // the view goes home, a 750 ms timer runs on the main thread, then the event is posted.
        if (view.getBaseActivity() instanceof HomeActivity)
        {
            // open recent/me page
            eventBusManager.post(new OpenMePageWithEditEvent());
        } else
        {
            Completable.create(emitter ->
            {
                // go to home first
                view.goToHome();
                emitter.onComplete();
            })
                    // wait a moment before opening the me page
                    .concatWith(Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()))
                    .concatWith(
                            Completable.create(emitter ->
                            {
                                // open recent/me page
                                eventBusManager.post(new OpenMePageWithEditEvent());
                                emitter.onComplete();
                            }))

                    .subscribe(new WorkerDisposableCompletableObserver(view, true));
        }
    }

    //endregion

}
