/*
 * Update event carrying a Post; the one-argument constructor marks it as not removed.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Post;

public class InsertPostItemEvent extends BaseUpdateEvent<Post> {

    public InsertPostItemEvent(Post object) {
        super(object);
    }

    public InsertPostItemEvent(Post object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
