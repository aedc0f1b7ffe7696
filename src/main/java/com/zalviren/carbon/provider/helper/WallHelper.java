/*
 * Keeps wall posts and comments in Realm in line with the user's local interactions, and wraps the
 * heavier steps in RxJava Singles. Per-event holders of reported, liked and commented post ids are
 * keyed by a "userId_eventId" string built from the current session user. updatePostFromRealm is
 * the central merge: it sets a post's flags from those holders and takes comments and liker
 * attendees from the stored copy. The load and comment-handling paths run it before saving.
 * Overloads without a Realm open the default instance and close it on return; overloads that take
 * a Realm leave it open for the caller. Comment changes and list loads are announced on the shared
 * event bus.
 */
package com.zalviren.carbon.provider.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.CommentedPostIds;
import com.zalviren.carbon.model.entity.LikedPostIds;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.ReportedPostIds;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.CommentJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PostJsonApi;
import com.zalviren.carbon.model.event.BaseUpdateEvent;
import com.zalviren.carbon.model.event.InsertCommentEvent;
import com.zalviren.carbon.model.event.UpdateCommentEvent;
import com.zalviren.carbon.model.event.UpdatePostListEvent;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.drarerex.frame.provider.event.EventBusManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmModel;

import java.util.ArrayList;
import java.util.List;

public class WallHelper {

    /**
     * Fetched once when the class loads. Every bus event from this class goes through postBusEvent
     * to this manager.
     */
    private static final EventBusManager EVENT_BUS_MANAGER = BasePresenterImpl.getEventBusManager();

    /**
     * Keys the holder by the signed-in user. SessionManager.getCurrentUser() must return a user,
     * since getId() is called on it directly.
     */
    public static String getInteractedPostHolderId(long eventId) {
        return getInteractedPostHolderId(SessionManager.getCurrentUser().getId(), eventId);
    }

    public static String getInteractedPostHolderId(long userId, long eventId) {
        // The id joins both numbers with "_": user 42 and event 7 give "42_7". Holders for
        // different users in the same event therefore stay apart.
        return TextUtilsFrame.join("_", String.valueOf(userId), String.valueOf(eventId));
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public static <T extends RealmModel> T getInteractedPostHolder(Class<T> clazz, long eventId) {
        // The default instance is closed on return, so the caller receives the result of
        // copyObjectProperties rather than the live query object.
        try (Realm realm = Realm.getDefaultInstance()) {
            return getInteractedPostHolder(realm, clazz, eventId);
        }
    }

    @Nullable
    public static <T extends RealmModel> T getInteractedPostHolder(Realm realm, Class<T> clazz, long eventId) {
        return RealmInteractorImpl.copyObjectProperties(realm, getInteractedPostHolderFromRealm(realm, clazz, eventId));
    }

    @Nullable
    public static <T extends RealmModel> T getInteractedPostHolderFromRealm(Realm realm, Class<T> clazz, long eventId) {
        // Matches on the holder's "id" field using the current user's key, whatever user the
        // holder was saved for. findFirst yields null when nothing matches.
        return realm.where(clazz).equalTo("id", getInteractedPostHolderId(eventId)).findFirst();
    }

    /**
     * Static synchronized methods here lock WallHelper.class, the same monitor
     * handleCommentAddition takes explicitly, so holder updates and these reads do not interleave.
     */
    public static synchronized ArrayList<Comment> getPostCommentList(long postId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return getPostCommentList(realm, postId);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static synchronized ArrayList<Comment> getPostCommentList(Realm realm, long postId) {
        return RealmInteractorImpl.copyArrayListProperties(realm, getPostCommentListFromRealm(realm, postId));
    }

    public static synchronized List<Comment> getPostCommentListFromRealm(Realm realm, long postId) {
        // The RealmResults belong to the given Realm, so they can only be read while that instance
        // is open and on its thread.
        return realm.where(Comment.class)
                .equalTo("postId", postId)
                .findAll();
    }

    public static synchronized List<Comment> getPostCommentListOfAttendee(long attendeeId, long postId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return getPostCommentListOfAttendee(realm, attendeeId, postId);
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public static synchronized List<Comment> getPostCommentListOfAttendee(Realm realm, long attendeeId, long postId) {
        // Starting from a new list means callers get an empty, non-null list when no comment
        // matches both the attendee and the post.
        List<Comment> commentList = new ArrayList<>();
        ArrayList<Comment> realmCommentList = RealmInteractorImpl.copyArrayListProperties(realm, realm.where(Comment.class)
                .equalTo("attendeeId", attendeeId)
                .equalTo("postId", postId)
                .findAll());
        if (ListUtils.isNotEmpty(realmCommentList)) {
            commentList.addAll(realmCommentList);
        }
        return commentList;
    }

    public static synchronized List<Comment> getPostCommentListOfCurrentUser(long eventId, long postId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return getPostCommentListOfCurrentUser(realm, eventId, postId);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static synchronized List<Comment> getPostCommentListOfCurrentUser(Realm realm, long eventId, long postId) {
        // Comments are filtered by the current user's attendee record for this event. With no such
        // attendee, the result is an empty list.
        Attendee currentAttendee = AttendeeHelper.getMyEventAttendee(realm, eventId);
        if (currentAttendee != null) {
            return getPostCommentListOfAttendee(realm, currentAttendee.getId(), postId);
        }
        return new ArrayList<>();
    }

    /**
     * A non-null comment means one was added; a null comment means the stored comment commentPk
     * was deleted. postCreated matters only on deletion, where it drops postId from the commented
     * holder; in other cases the holder is saved without that removal. The post is refreshed from
     * Realm, changed and saved, then an insert or update event is posted, and the Single emits
     * that same post.
     */
    public static synchronized Single<Post> handleCommentAddition(long eventId, @NonNull Post post, long commentPk,
                                                                  @Nullable Comment comment, boolean postCreated) {
        // Nothing runs until subscription. The method's own lock covers only building the Single,
        // so the body needs the explicit class lock below.
        return Single.fromCallable(() -> post)
                .flatMap(p -> {
                    try (Realm realm = Realm.getDefaultInstance()) {
                        long postId = p.getId();
                        // Guards the read-modify-write of the commented holder against threads
                        // running the synchronized methods of this class.
                        synchronized (WallHelper.class) {
                            // Uses the overload that opens its own Realm instance, separate from
                            // the one opened just above.
                            CommentedPostIds commentedPostIds = getInteractedPostHolder(CommentedPostIds.class, eventId);
                            if (commentedPostIds == null) {
                                commentedPostIds = new CommentedPostIds(eventId);
                            }
                            if (comment != null) {
                                commentedPostIds.addCommentedPostId(postId);
                            } else if (postCreated) {
                                commentedPostIds.removeCommentedPostId(postId);
                            }
                            RealmInteractorImpl.copyToRealmOrUpdateSync(commentedPostIds);
                        }

                        // Refreshes flags and replaces comments and likers with the stored ones
                        // first, so the add or remove below acts on the locally saved comment
                        // list. The post is changed in place.
                        updatePostFromRealm(p, eventId);
                        if (comment != null) {
                            p.addComment(comment);
                        } else {
                            // The stored comment, together with whatever deleteCascade removes
                            // along with it, is deleted in one transaction. An id that is not
                            // found is skipped.
                            realm.executeTransaction(r -> {
                                Comment c = RealmInteractorImpl.getRealmObjectById(r, Comment.class, commentPk);
                                if (c != null) {
                                    RealmInteractorImpl.deleteCascade(r, c);
                                }
                            });
                            p.removeComment(commentPk);
                        }
                        // Saves the post with its changed comment list before listeners hear of
                        // it.
                        RealmInteractorImpl.copyToRealmOrUpdateSync(p);
                        BaseUpdateEvent baseUpdateEvent;
                        if (comment != null) {
                            baseUpdateEvent = new InsertCommentEvent(comment);
                        } else {
                            // Listeners receive a stub carrying only the deleted comment's id and
                            // post id, with the flag set to true.
                            Comment deletedComment = new Comment();
                            deletedComment.setId(commentPk);
                            deletedComment.setPostId(postId);
                            baseUpdateEvent = new UpdateCommentEvent(deletedComment, true);
                        }
                        postBusEvent(baseUpdateEvent);
                        return Single.just(p);
                    }
                });
    }

    /**
     * fromJsonApi fills user[0] through the one-slot array. A null comment ends the Single with a
     * NullPointerException; otherwise any returned user is merged with local data and saved before
     * the comment is emitted.
     */
    public static Single<Comment> handleCommentJsonApi(CarbonObjectDocument<CommentJsonApi> document) {
        return Single.fromCallable(() -> document)
                .flatMap(d -> {
                    User[] user = new User[1];
                    Comment comment = Comment.fromJsonApi(d.get(), user);
                    if (comment == null) {
                        return Single.error(new NullPointerException("couldn't fetch comment"));
                    } else {
                        if (ListUtils.isNotEmpty(user)) {
                            User localUser = user[0];
                            if (localUser != null) {
                                UserHelper.updateMiniUserFromLocal(localUser);
                                RealmInteractorImpl.copyToRealmOrUpdateSync(localUser);
                            }
                        }
                    }
                    return Single.just(comment);
                });
    }

    /**
     * Appends the ids from each of the current user's holders for eventId to the matching caller
     * list. A missing holder leaves its list as it was, and nothing is cleared first.
     */
    private static void handlePostInteractionIds(Realm realm, long eventId,
                                                 List<Long> reportedPostIds, List<Long> likedPostIds, List<Long> commentedPostIds) {
        ReportedPostIds reportedPostsHolder = getInteractedPostHolder(realm, ReportedPostIds.class, eventId);
        if (reportedPostsHolder != null) {
            reportedPostIds.addAll(reportedPostsHolder.getReportedPostIds());
        }
        LikedPostIds likedPostsHolder = getInteractedPostHolder(realm, LikedPostIds.class, eventId);
        if (likedPostsHolder != null) {
            likedPostIds.addAll(likedPostsHolder.getInteractedPostIds());
        }
        CommentedPostIds commentedPostsHolder = getInteractedPostHolder(realm, CommentedPostIds.class, eventId);
        if (commentedPostsHolder != null) {
            commentedPostIds.addAll(commentedPostsHolder.getInteractedPostIds());
        }
    }

    /**
     * Same flow as handleCommentJsonApi, but for a post: a null result errors, and any user in the
     * slot is merged and saved first.
     */
    public static Single<Post> handlePostJsonApi(CarbonObjectDocument<PostJsonApi> document) {
        return Single.fromCallable(() -> document)
                .flatMap(d -> {
                    User[] user = new User[1];
                    Post post = Post.fromJsonApi(d.get(), user);
                    if (post == null) {
                        return Single.error(new NullPointerException("couldn't fetch post"));
                    } else {
                        if (ListUtils.isNotEmpty(user)) {
                            User localUser = user[0];
                            if (localUser != null) {
                                UserHelper.updateMiniUserFromLocal(localUser);
                                RealmInteractorImpl.copyToRealmOrUpdateSync(localUser);
                            }
                        }
                    }
                    return Single.just(post);
                });
    }

    /**
     * Merges local state into the post; the result of the copyToRealmOrUpdateAsync save is what
     * gets emitted.
     */
    public static Single<Post> loadPost(Post post, long eventId) {
        return Single.fromCallable(() -> post)
                .flatMap(p -> Single.just(updatePostFromRealm(p, eventId)))
                .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync);
    }

    public static Single<List<Post>> loadPostList(List<Post> postList, long eventId, long sessionId) {
        // A null postList comes back as null, which fromCallable in RxJava 2 turns into a
        // NullPointerException error.
        return Single.fromCallable(() -> updatePostListFromRealm(postList, eventId))
                .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync)
                .flatMap(p -> {
                    // UpdatePostListEvent, carrying sessionId, goes out only when the saved list
                    // has posts.
                    if (ListUtils.isNotEmpty(p)) {
                        postBusEvent(new UpdatePostListEvent(sessionId));
                    }
                    return Single.just(p);
                });
    }

    private static void postBusEvent(Object object) {
        EVENT_BUS_MANAGER.post(object);
    }

    public static Post updatePostFromRealm(@Nullable Post post, long eventId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return updatePostFromRealm(realm, post, eventId);
        }
    }

    /**
     * Fresh lists with loadDependObjects set to true make the merge read the holders itself for
     * this single post.
     */
    private static Post updatePostFromRealm(Realm realm, @Nullable Post post, long eventId) {
        return updatePostFromRealm(realm, post, eventId,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), true);
    }

    /**
     * Reads the three holders once and reuses their ids for every post, passing false so the merge
     * does not re-read them. Posts are changed in place and the same list is returned. Null or
     * empty input is returned as is, without opening Realm.
     */
    public static synchronized List<Post> updatePostListFromRealm(@Nullable List<Post> postList, long eventId) {
        if (ListUtils.isNotEmpty(postList)) {
            try (Realm realm = Realm.getDefaultInstance()) {
                List<Long> reportedPostIds = new ArrayList<>();
                List<Long> likedPostIds = new ArrayList<>();
                List<Long> interactedPostIds = new ArrayList<>();
                handlePostInteractionIds(realm, eventId, reportedPostIds, likedPostIds, interactedPostIds);
                for (final Post post : postList) {
                    updatePostFromRealm(realm, post, eventId, reportedPostIds, likedPostIds, interactedPostIds, false);
                }
            }
        }
        return postList;
    }

    private static Post updatePostFromRealm(Realm realm, @Nullable Post post, long eventId,
                                            List<Long> reportedPostIds, List<Long> likedPostIds, List<Long> interactedPostIds,
                                            boolean loadDependObjects) {
        if (post != null) {
            long postId = post.getId();
            // When false, the caller is expected to have filled the lists already.
            if (loadDependObjects) {
                handlePostInteractionIds(realm, eventId, reportedPostIds, likedPostIds, interactedPostIds);
            }
            // Flags are overwritten only if some list has ids. Example: liked holds [5] and the
            // others are empty, so post 5 gets liked true and reporting and commented false. With
            // all three lists empty, post 5 keeps the flags it arrived with.
            if (ListUtils.isNotEmpty(reportedPostIds)
                    || ListUtils.isNotEmpty(likedPostIds)
                    || ListUtils.isNotEmpty(interactedPostIds)) {
                post.setReporting(reportedPostIds.contains(postId));
                post.setLiked(likedPostIds.contains(postId));
                post.setCommented(interactedPostIds.contains(postId));
            }

            // When the post is already stored, its comments and liker attendees replace the
            // incoming ones. A post not yet in Realm keeps what it came with.
            final Post realmPost = RealmInteractorImpl.getAndCopyFromRealmById(realm, Post.class, postId);
            if (realmPost != null) {
                post.setComments(realmPost.getComments());
                post.setLikerAttendees(realmPost.getLikerAttendees());
            }
        }
        return post;
    }
}
