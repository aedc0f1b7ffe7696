/*
 * Event message pairing a Post with a flag that says whether the comment input should take focus.
 */
package com.zalviren.carbon.model.event;

import com.zalviren.carbon.model.entity.Post;

public class OpenPostDetailEvent {

    private Post post;
    private boolean isFocusCommentInput;

    public OpenPostDetailEvent(Post post, boolean isFocusCommentInput) {
        this.post = post;
        this.isFocusCommentInput = isFocusCommentInput;
    }

    public Post getPost() {
        return post;
    }

    public boolean isFocusCommentInput() {
        return isFocusCommentInput;
    }
}
