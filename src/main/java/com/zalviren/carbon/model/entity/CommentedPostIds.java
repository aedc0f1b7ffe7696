/*
 * Specialises InteractedPostIds to commented posts per event, passing each add and remove straight
 * to the inherited methods.
 */
package com.zalviren.carbon.model.entity;

public class CommentedPostIds extends InteractedPostIds {

    public CommentedPostIds() {
    }

    public CommentedPostIds(long eventId) {
        super(eventId);
    }

    public void addCommentedPostId(long postId) {
        addInteractedPostId(postId);
    }

    public void removeCommentedPostId(long postId) {
        removeInteractedPostId(postId);
    }
}
