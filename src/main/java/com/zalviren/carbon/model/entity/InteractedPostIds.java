package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.provider.helper.WallHelper;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * The ids of the posts of one event that the user has interacted with in one way, under the id
 * WallHelper.getInteractedPostHolderId gives.
 */
public abstract class InteractedPostIds extends RealmObject {

    @PrimaryKey
    private String id;
    private RealmList<Long> postIds = new RealmList<>();

    protected InteractedPostIds() {
    }

    protected InteractedPostIds(long eventId) {
        id = WallHelper.getInteractedPostHolderId(eventId);
    }

    public List<Long> getInteractedPostIds() {
        return postIds;
    }

    public void addInteractedPostIdList(List<Long> ids) {
        for (Long postId : ids) {
            addInteractedPostId(postId);
        }
    }

    protected void addInteractedPostId(long postId) {
        if (!postIds.contains(postId)) postIds.add(postId);
    }

    protected void removeInteractedPostId(long postId) {
        postIds.remove(Long.valueOf(postId));
    }
}
