/*
 * Operations the comment list's presenter adds to paged loading: load a post's comments by event,
 * component and post id, delete a comment, and further user actions.
 */
package com.zalviren.carbon.view.home.pages.events.wall.comment;

import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentPresenter;

public interface CommentListPresenter extends BasePaginatedListFragmentPresenter<Comment, CommentListView> {

    void executeCommentList(long eventId, long componentId, long postId);

    void deleteComment(long eventId, Comment comment);

    void addConnection(long userId);

    void removeConnection(long userId);

    void openMeWithEdit();
}
