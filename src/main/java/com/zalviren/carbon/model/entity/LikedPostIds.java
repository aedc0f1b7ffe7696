/*
 * Liked-post holder for one event; adding an id that is already present does nothing, and removing
 * an absent id changes nothing.
 */
package com.zalviren.carbon.model.entity;

public class LikedPostIds extends InteractedPostIds {

    public LikedPostIds() {
    }

    public LikedPostIds(long eventId) {
        super(eventId);
    }

    public void addLikedPostId(long postId) {
        addInteractedPostId(postId);
    }

    public void removeLikedPostId(long postId) {
        removeInteractedPostId(postId);
    }
}
