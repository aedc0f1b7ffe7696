/*
 * Update event for a Comment; getComment returns the same object as getObject, typed as Comment.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Comment;

public class UpdateCommentEvent extends BaseUpdateEvent<Comment> {

    public UpdateCommentEvent(Comment object) {
        super(object);
    }

    public UpdateCommentEvent(Comment object, boolean isRemoved) {
        super(object, isRemoved);
    }

    public Comment getComment() {
        return getObject();
    }
}
