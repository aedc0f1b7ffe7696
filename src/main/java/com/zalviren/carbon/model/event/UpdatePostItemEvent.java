/*
 * Update event carrying a Post; the removal flag defaults to false.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Post;

public class UpdatePostItemEvent extends BaseUpdateEvent<Post> {

    public UpdatePostItemEvent(Post object) {
        super(object);
    }

    public UpdatePostItemEvent(Post object, boolean isRemoved) {
        super(object, isRemoved);
    }
}
