/*
 * Runs the post detail's server calls and keeps this screen and others in step through the event
 * bus. executePostDetail must run first, because it stores the event id that every later action
 * sends; it draws the given post at once and then replaces it with the server's copy. Like,
 * comment, delete and report each read the current post from the view, and on success each posts
 * an UpdatePostItemEvent. This presenter also subscribes to that event, so a change to the same
 * post redraws it, or closes the screen when the post was removed.
 */
package com.zalviren.carbon.view.home.pages.events.wall.detail;

import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.event.UpdatePostItemEvent;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.wall.WallInteractor;
import com.google.common.eventbus.Subscribe;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * One post with its like, comment, delete and report actions; the post's comments are the
 * comment list's.
 */
public class WallPostDetailPresenterImpl extends BaseToolbarFragmentPresenterImpl<WallPostDetailView>
        implements WallPostDetailPresenter {

    private final EventInteractor eventInteractor;
    private final WallInteractor wallInteractor;

    /**
     * Zero until executePostDetail runs; every action method sends it with its request.
     */
    private long eventId;

    public WallPostDetailPresenterImpl(EventInteractor eventInteractor, WallInteractor wallInteractor) {
        this.eventInteractor = eventInteractor;
        this.wallInteractor = wallInteractor;
    }

    // region OVERRIDDEN METHODS

    @Override
    public void executePostDetail(long eventId, Post post) {
        this.eventId = eventId;
        // The post that was passed in is drawn before the request, so the screen has content while
        // the fresh copy loads.
        view.setupPostDetail(post);
        addDisposable(eventInteractor.getPost(eventId, post.getComponentId(), post.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Post>(view, true) {
                    @Override
                    public void onSuccess(Post updatedPost) {
                        super.onSuccess(updatedPost);
                        // The server copy replaces the view's post, so later actions use its
                        // current like state and counts.
                        view.updatePostDetail(updatedPost);
                    }
                }));
    }

    @Override
    public void updateLikeStatus() {
        Post post = view.getPost();
        // The like state sent is the inverse of the current one: a liked post sends false, an
        // unliked one sends true.
        addDisposable(wallInteractor.updateLikeStatus(eventId, post.getComponentId(), post.getId(), !post.isLiked())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Post>(view, true) {
                    @Override
                    public void onSuccess(Post updatedPost) {
                        super.onSuccess(updatedPost);
                        // No direct view update follows; handleUpdatePostItemEvent below redraws
                        // the post when this event reaches it.
                        eventBusManager.post(new UpdatePostItemEvent(updatedPost));
                    }
                }));
    }

    @Override
    public void postComment(String caption) {
        // An empty or blank comment is not sent.
        if (!TextUtilsFrame.isValid(caption)) return;

        Post post = view.getPost();
        // The caption is sent trimmed, so "  hi " goes out as "hi".
        addDisposable(wallInteractor.postComment(eventId, post.getComponentId(), post.getId(), caption.trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Post>(view, true) {
                    @Override
                    public void onSuccess(Post updatedPost) {
                        super.onSuccess(updatedPost);
                        // Only after the comment has been saved is the input emptied, the keyboard
                        // hidden and the view scrolled to the comment list.
                        view.clearCommentInputAfterInsert();
                        view.scrollToTopComment();
                        eventBusManager.post(new UpdatePostItemEvent(updatedPost));
                    }
                }));
    }

    @Override
    public void deletePost() {
        Post post = view.getPost();
        addDisposable(wallInteractor.deletePost(eventId, post.getComponentId(), post.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RemovedPostObserver(post)));
    }

    @Override
    public void reportPost() {
        Post post = view.getPost();
        addDisposable(wallInteractor.reportPost(eventId, post.getComponentId(), post.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RemovedPostObserver(post)));
    }

    // endregion

    // region BUS EVENTS

    @Subscribe
    protected synchronized void handleUpdatePostItemEvent(UpdatePostItemEvent updatePostItemEvent) {
        Logger.debug(TAG, "handleUpdatePostItemEvent() called with: updatePostItemEvent = [" + updatePostItemEvent + "]");

        Post post = updatePostItemEvent.getObject();
        // Events for other posts, or events that arrive before the view has a post, are ignored;
        // posts are matched by id alone.
        if (post == null || view.getPost() == null || post.getId() != view.getPost().getId()) return;

        // The handler runs on whichever thread posted the event, so view changes are moved to the
        // main thread.
        view.runOnMainThread(() -> {
            // A removed post closes the screen; any other update is drawn in place.
            if (updatePostItemEvent.isRemoved()) view.activityBackPress();
            else view.updatePostDetail(post);
        });
    }

    // endregion

    /**
     * A deleted or reported post leaves the wall, and this screen closes.
     */
    private class RemovedPostObserver extends WorkerDisposableCompletableObserver {

        /**
         * Kept so the removal event carries the post as it was when the action started.
         */
        private final Post post;

        RemovedPostObserver(Post post) {
            super(view, true);
            this.post = post;
        }

        @Override
        public void onComplete() {
            super.onComplete();
            // Posted only once the server call completes, so a failed delete or report leaves the
            // post and this screen in place.
            eventBusManager.post(new UpdatePostItemEvent(post, true));
        }
    }
}
