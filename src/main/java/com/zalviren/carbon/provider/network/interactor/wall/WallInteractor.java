/*
 * Declares wall operations on a component's posts: creating, deleting, reporting and liking posts,
 * posting and deleting comments, and paging comments and likers. Post-changing calls return the
 * resulting Post.
 */
package com.zalviren.carbon.provider.network.interactor.wall;

import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface WallInteractor {

    Single<Post> createPost(long eventId, long componentId, String caption, String picUrl);

    Completable deletePost(long eventId, long componentId, long postId);

    Single<Post> postComment(long eventId, long componentId, long postId, String caption);

    Single<Post> updateLikeStatus(long eventId, long componentId, long postId, boolean isLiked);

    /**
     * isRefresh restarts paging; otherwise lastCommentId marks where the next page continues.
     */
    Single<PaginationHolder<List<Comment>>> getCommentListPage(boolean isRefresh, String lastCommentId, long eventId, long componentId, long postId);

    /**
     * isRefresh restarts paging; otherwise lastIndex marks where the next page of likers
     * continues.
     */
    Single<PaginationHolder<List<MiniAttendee>>> getLikerListPage(boolean isRefresh, String lastIndex, long eventId, long componentId, long postId);

    Completable reportPost(long eventId, long componentId, long postId);

    /**
     * Returns a Post, matching the post document that WallService.deleteCommentJsonApi answers
     * with.
     */
    Single<Post> deleteComment(long eventId, long componentId, long postId, long commentId);
}
