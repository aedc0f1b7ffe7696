/*
 * Carries out wall actions for an event component: creating, deleting and reporting posts, liking,
 * commenting, and paging through comments and likers. Each operation resolves the WallService from
 * the shared Single, calls one endpoint, turns the JSON:API document into entities through
 * WallHelper or the entity's fromJsonApi, and then writes the result into Realm through
 * RealmInteractorImpl. Local state shared between calls includes the per-event LikedPostIds and
 * ReportedPostIds holders, cached Post objects with their comment and liker lists, and the User
 * records of senders. Requests and Realm writes happen only when the returned Single or
 * Completable is subscribed.
 */
package com.zalviren.carbon.provider.network.interactor.wall;

import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.PostJsonApi;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.LikedPostIds;
import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.ReportedPostIds;
import com.zalviren.carbon.model.entity.jsonapi.CommentJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.DeleteCommentMeta;
import com.zalviren.carbon.model.entity.jsonapi.MiniAttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.entity.jsonapi.PostCommentMeta;
import com.zalviren.carbon.model.request.CommentRequest;
import com.zalviren.carbon.model.request.LikeRequest;
import com.zalviren.carbon.model.request.PostCreateRequest;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.UserHelper;
import com.zalviren.carbon.provider.helper.WallHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.helper.MoshiHelper;
import com.zalviren.carbon.provider.network.service.WallService;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no mutable state of its own; all persistence goes through the static RealmInteractorImpl
 * helpers.
 */
public class WallInteractorImpl implements WallInteractor {

    public static final int POST_COUNT_PER_PAGE = 20;
    /**
     * The paging methods append the caller's suffix verbatim, so the suffix has to carry its own
     * query prefix such as this one, or it would be joined onto the path.
     */
    public static final String KEY_DYNAMIC_LAST_ID = "?last_id=";
    protected final String TAG = getClass().getSimpleName();
    /**
     * Every operation flatMaps on this Single, so it is subscribed again for each request.
     */
    private final Single<WallService> wallServiceSingle;

    public WallInteractorImpl(Single<WallService> wallServiceSingle) {
        this.wallServiceSingle = wallServiceSingle;
    }

    @Override
    public Single<Post> createPost(final long eventId, final long componentId, final String caption, final String picUrl) {
        // Building the request inside fromCallable delays it until subscription. The response post
        // is converted by handlePostJsonApi, and the chain emits whatever copyToRealmOrUpdateAsync
        // returns.
        return Single.fromCallable(() -> {
            PostCreateRequest postCreateRequest = new PostCreateRequest();
            postCreateRequest.setCaption(caption);
            postCreateRequest.setPictureUrl(picUrl);

            return postCreateRequest;
        }).flatMap(createPostRequest -> wallServiceSingle.flatMap(wallService ->
                wallService.createPostJsonApi(eventId, componentId, createPostRequest).singleOrError()))
                .flatMap(WallHelper::handlePostJsonApi)
                .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync);
    }

    @Override
    public Completable deletePost(final long eventId, final long componentId, final long postId) {
        // The server delete comes first. The local Post is removed only after a successful
        // response, and it completes normally if the post was never cached. singleOrError fails if
        // the call emits no item or more than one.
        return wallServiceSingle.flatMap(wallService ->
                wallService.deletePostJsonApi(eventId, componentId, postId).singleOrError())
                .flatMapCompletable(response -> RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        Post post = RealmInteractorImpl.getRealmObjectById(realm, Post.class, postId);
                        if (post != null) {
                            RealmInteractorImpl.deleteCascade(realm, post);
                        }
                    }
                }));
    }

    /**
     * Post the comment, then add it to the post that comes in the response meta.
     * Finally, return the updated post-object.
     */
    @Override
    public Single<Post> postComment(final long eventId, final long componentId, final long postId, String caption) {
        return Single.fromCallable(() -> {
            CommentRequest commentRequest = new CommentRequest();
            commentRequest.setCaption(caption);

            return commentRequest;
        }).flatMap(commentRequest -> wallServiceSingle.flatMap(wallService ->
                wallService.postCommentJsonApi(eventId, componentId, postId, commentRequest).singleOrError()))
                .flatMap(baseDocument -> WallHelper.handleCommentJsonApi(baseDocument)
                        .flatMap(comment -> {
                            // The comment's own document does not update the post; the refreshed
                            // post comes from the response meta. If that meta cannot be parsed,
                            // the chain fails below even though the server accepted the comment.
                            PostCommentMeta metaFromJsonApi = MoshiHelper.getObjectFromJsonBuffer(baseDocument.getMeta(), PostCommentMeta.class);
                            if (metaFromJsonApi != null) {
                                // The new comment is passed both by id and as an object so that
                                // handleCommentAddition can attach it to the converted post.
                                return WallHelper.handlePostJsonApi(metaFromJsonApi.getPost())
                                        .flatMap(post -> WallHelper.handleCommentAddition(eventId, post, comment.getId(), comment, false));
                            }

                            return Single.error(new RuntimeException("Couldn't fetch post with id from post comment: " + comment.getPostId()));
                        }));
    }

    /**
     * Isolated so the like call can be chained from the request built in updateLikeStatus.
     */
    private Single<CarbonObjectDocument<PostJsonApi>> requestLikeStatus(final long eventId, final long componentId, final long postId, final LikeRequest likeRequest) throws Exception {
        return wallServiceSingle.flatMap(wallService -> wallService.updateLikeStatusJsonApi(eventId, componentId, postId, likeRequest).singleOrError());
    }

    @Override
    public Single<Post> updateLikeStatus(final long eventId, final long componentId, final long postId, final boolean isLiked) {
        // This log runs as soon as the method is called, not when the result is subscribed.
        Logger.log(TAG, "updateLikeStatus() called with: eventId = [" + eventId + "], componentId = [" + componentId + "], postId = [" + postId + "], isLiked = [" + isLiked + "]");
        return Single.fromCallable(() -> {
            LikeRequest likeRequest = new LikeRequest();
            likeRequest.setLiked(isLiked);
            return likeRequest;
        }).flatMap(likeRequest -> requestLikeStatus(eventId, componentId, postId, likeRequest))
                .flatMap(WallHelper::handlePostJsonApi)
                .flatMap(post -> { //save liked status
                    // Liked ids are kept in one holder per event, created on first use. For
                    // example, liking post 9 in event 5 adds 9 to event 5's holder, and unliking
                    // removes it again.
                    LikedPostIds likedPostIds = WallHelper.getInteractedPostHolder(LikedPostIds.class, eventId);
                    if (likedPostIds == null) {
                        likedPostIds = new LikedPostIds(eventId);
                    }
                    if (isLiked) {
                        likedPostIds.addLikedPostId(postId);
                    } else {
                        likedPostIds.removeLikedPostId(postId);
                    }
                    RealmInteractorImpl.copyToRealmOrUpdateSync(likedPostIds);

                    // The post sent back by the server is passed through updatePostFromRealm, and
                    // later steps modify the object it returns.
                    return Single.just(WallHelper.updatePostFromRealm(post, eventId)); //realm copy
                }).flatMap(realmPost -> {//link current user as attendee from like status to the post
                    // Links or unlinks the current user's attendee record on the post, based on
                    // isLiked. If prepareLikerAttendee returns null, the post is saved unchanged.
                    MiniAttendee likeAttendee = AttendeeHelper.prepareLikerAttendee(eventId, componentId, postId, SessionManager.getCurrentUser().getId());
                    if (likeAttendee != null) {
                        if (isLiked)
                            realmPost.addLikerAttendee(likeAttendee);
                        else
                            realmPost.removeLikerAttendee(likeAttendee);
                    }

                    // The modified post is saved asynchronously, and the saved result is what the
                    // method emits.
                    return Single.just(realmPost);
                }).flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync);
    }

    /**
     * Load the document for the comment list and save the comments into the realm post
     *
     * @param isRefresh     replace the post's comments instead of appending to them
     * @param lastCommentId pagination suffix appended to the url, if not empty
     */
    @Override
    public Single<PaginationHolder<List<Comment>>> getCommentListPage(final boolean isRefresh, final String lastCommentId, final long eventId, final long componentId, final long postId) {
        // Pipeline order: fetch the page, parse comments while collecting senders, save the
        // senders, save the comments, attach them to the cached post, then wrap everything with
        // pagination data.
        return getCommentListPageJsonApi(lastCommentId, eventId, componentId, postId)
                .flatMap(baseDocument -> {
                    // Comment.fromJsonApi fills this list as a side effect with the sender users
                    // found in the document.
                    final List<User> senderList = new ArrayList<>();
                    return Single.just(Comment.fromJsonApi(baseDocument, senderList))
                            .flatMap(commentList -> {
                                // Senders are merged with locally stored user data and saved
                                // before the comments are written. An empty sender list skips this
                                // step.
                                if (ListUtils.isNotEmpty(senderList)) {
                                    UserHelper.updateMiniUserListFromLocal(senderList);
                                    RealmInteractorImpl.copyToRealmOrUpdateSync(senderList);
                                }

                                return Single.just(commentList);
                            })
                            .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync)
                            .flatMap(comments -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                                @Override
                                public void onObjectResult(Realm realm) {
                                    // Works on a detached copy of the post, changes its comment
                                    // list, and writes the copy back. If the post is not cached,
                                    // the comments are still saved and returned but linked to no
                                    // post.
                                    Post post = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, postId);
                                    if (post != null) {
                                        if (isRefresh) {
                                            post.setComments(comments);
                                        } else {
                                            post.addComments(comments);
                                        }
                                        RealmInteractorImpl.copyToRealmOrUpdateSync(post);
                                    }
                                }
                            }).toSingleDefault(comments))
                            .flatMap(comments -> Single.just(new PaginationHolder<>(comments, baseDocument.getMetaJsonApi(), baseDocument.getLinkJsonApi())));
                });
    }

    /**
     * Load the document for the liker list and save the likers into the realm post
     *
     * @param isRefresh replace the post's likers instead of appending to them
     * @param lastIndex pagination suffix appended to the url, if not empty
     */
    @Override
    public Single<PaginationHolder<List<MiniAttendee>>> getLikerListPage(final boolean isRefresh, final String lastIndex, final long eventId, final long componentId, final long postId) {
        // Unlike the comment pager, this one uses Realm transactions and can delete old liker
        // records before saving a new page.
        return getLikerListPageJsonApi(lastIndex, eventId, componentId, postId)
                .flatMap(baseDocument -> {
                    final List<User> senderList = new ArrayList<>();
                    // The "post" type string must match the one used to look up this post's
                    // existing likers in the refresh step below.
                    return Single.just(MiniAttendee.fromJsonApi(baseDocument, "post", senderList, postId, componentId))
                            .flatMap(pageList -> RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                                @Override
                                public void onObjectResult(Realm realm) {
                                    // A refresh first deletes the liker records this post already
                                    // has locally, before this page is saved, so that the post's
                                    // liker list is rebuilt from this page.
                                    if (isRefresh) {
                                        //delete realm like objects for refresh case
                                        List<MiniAttendee> attendeeList = AttendeeHelper.getMiniAttendeeListFromRealm(realm, "post", postId);
                                        // The cascade delete runs only when the post has stored
                                        // likers. An empty result leaves Realm untouched.
                                        if (ListUtils.isNotEmpty(attendeeList)) {
                                            RealmInteractorImpl.deleteCascade(realm, attendeeList);
                                        }
                                    }
                                }
                            }).toSingleDefault(pageList))
                            .flatMap(attendeeList -> {
                                // Senders are merged with local user data and saved before the
                                // liker records, as in the comment pager.
                                if (ListUtils.isNotEmpty(senderList)) {
                                    UserHelper.updateMiniUserListFromLocal(senderList);
                                    RealmInteractorImpl.copyToRealmOrUpdateSync(senderList);
                                }

                                return Single.just(attendeeList);
                            })
                            .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync)
                            .flatMap(likerAttendeeList -> RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
                                @Override
                                public void onObjectResult(Realm realm) {
                                    // Runs inside a transaction and passes the realm to
                                    // copyToRealmOrUpdateSync, so the post update shares that
                                    // transaction. A post that is not cached leaves the saved
                                    // likers unlinked.
                                    Post post = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, postId);
                                    if (post != null) {
                                        if (isRefresh) {
                                            post.setLikerAttendees(likerAttendeeList);
                                        } else {
                                            post.addLikerAttendeeList(likerAttendeeList);
                                        }
                                        RealmInteractorImpl.copyToRealmOrUpdateSync(realm, post);
                                    }
                                }
                            }).toSingleDefault(likerAttendeeList))
                            .flatMap(likerAttendeeList -> Single.just(new PaginationHolder<>(likerAttendeeList, baseDocument.getMetaJsonApi(), baseDocument.getLinkJsonApi())));
                });
    }

    @Override
    public Completable reportPost(final long eventId, final long componentId, final long postId) {
        // The server report comes first. Afterwards the post id is recorded in the event's
        // ReportedPostIds holder, which is created if absent.
        return wallServiceSingle.flatMap(wallService ->
                wallService.reportPostJsonApi(eventId, componentId, postId).singleOrError())
                .flatMapCompletable(baseDocument -> RealmInteractorImpl.continueWithRealm(new OnAsyncSetter<Realm>() {
                    @Override
                    public void onObjectResult(Realm realm) {
                        // Uses the overload that takes the open realm, unlike the liked-ids lookup
                        // in updateLikeStatus.
                        ReportedPostIds reportedPostIds = WallHelper.getInteractedPostHolder(realm, ReportedPostIds.class, eventId);
                        if (reportedPostIds == null) {
                            reportedPostIds = new ReportedPostIds(eventId);
                        }
                        reportedPostIds.addReportedId(postId);
                        RealmInteractorImpl.copyToRealmOrUpdateSync(reportedPostIds); //save reporting status in realm

                        Post post = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, postId);
                        // The cached post is flagged as reported only if it exists. The id holder
                        // above is saved in every case.
                        if (post != null) {
                            post.setReporting(true);
                            RealmInteractorImpl.copyToRealmOrUpdateSync(post);
                        }
                    }
                }));
    }

    @Override
    public Single<Post> deleteComment(final long eventId, final long componentId, final long postId, final long commentId) {
        // The delete response is a post document, and converting it gives the updated post.
        return wallServiceSingle.flatMap(wallService -> wallService.deleteCommentJsonApi(eventId, componentId, postId, commentId).singleOrError())
                .flatMap(baseDocument -> WallHelper.handlePostJsonApi(baseDocument) //post document
                        .flatMap(post -> {
                            //reverse post-comment
                            DeleteCommentMeta metaFromJsonApi = MoshiHelper.getObjectFromJsonBuffer(baseDocument.getMeta(), DeleteCommentMeta.class);
                            // No comment object exists for a removal, so null is passed along with
                            // the id. The flag is true only when the meta parses and reports that
                            // the comment no longer exists. For example, commentExists=false gives
                            // true, while commentExists=true or missing meta gives false.
                            return WallHelper.handleCommentAddition(eventId, post, commentId, null, metaFromJsonApi != null ? !metaFromJsonApi.getCommentExists() : false);
                        }));
    }

    private Single<CarbonArrayDocument<CommentJsonApi>> getCommentListPageJsonApi(String lastCommentId, long eventId, long componentId, long postId) {
        return wallServiceSingle.flatMap(wallService -> {
            // Positional format arguments fill the path. For example, event 5, component 7, post 9
            // and suffix "?last_id=42" produce
            // "v4/events/5/components/7/posts/9/comments?last_id=42".
            String url = String.format(
                    "v4/events/%1$s/components/%2$s/posts/%3$s/comments",
                    eventId, componentId, postId
            );
            // optional pagination suffix
            url += TextUtilsFrame.isNotEmpty(lastCommentId) ? lastCommentId : "";
            // The service takes the full relative URL, so pagination lives entirely in the string
            // built above.
            return wallService.getCommentListJsonApi(url).singleOrError();
        });
    }

    private Single<CarbonArrayDocument<MiniAttendeeJsonApi>> getLikerListPageJsonApi(String lastIndex, long eventId, long componentId, long postId) {
        return wallServiceSingle.flatMap(wallService -> {
            // Builds the same path as the comment URL but ends in "likes". With an empty suffix,
            // it requests the first page.
            String url = String.format(
                    "v4/events/%1$s/components/%2$s/posts/%3$s/likes",
                    eventId, componentId, postId
            );
            // optional pagination suffix
            url += TextUtilsFrame.isNotEmpty(lastIndex) ? lastIndex : "";

            // singleOrError turns the service observable into a Single that fails unless exactly
            // one document arrives.
            return wallService.getLikerListJsonApi(url).singleOrError();
        });
    }
}
