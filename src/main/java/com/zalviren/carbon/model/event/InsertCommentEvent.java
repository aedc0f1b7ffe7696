/*
 * Update event carrying a Comment; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Comment;

public class InsertCommentEvent extends BaseUpdateEvent<Comment> {

    public InsertCommentEvent(Comment object) {
        super(object);
    }

    public InsertCommentEvent(Comment object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
