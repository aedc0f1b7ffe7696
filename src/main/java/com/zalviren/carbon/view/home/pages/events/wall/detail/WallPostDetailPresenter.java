/*
 * Actions of the post detail screen: load a post for an event, toggle its like, add a comment, and
 * delete or report the post.
 */
package com.zalviren.carbon.view.home.pages.events.wall.detail;

import com.zalviren.carbon.model.entity.Post;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface WallPostDetailPresenter extends BaseToolbarFragmentPresenter<WallPostDetailView> {

    void executePostDetail(long eventId, Post post);

    void updateLikeStatus();

    void postComment(String caption);

    void deletePost();

    void reportPost();
}
