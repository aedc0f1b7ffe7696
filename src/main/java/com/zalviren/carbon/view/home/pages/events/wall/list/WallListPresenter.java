/*
 * Contract the wall list calls into: it loads an event component's posts and likes, deletes,
 * reports and creates posts. The connection and profile-edit actions are not called from
 * WallListFragment.
 */
package com.zalviren.carbon.view.home.pages.events.wall.list;

import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentPresenter;

public interface WallListPresenter extends BasePaginatedListFragmentPresenter<Post, WallListView> {

    void executeWallPostList(long eventId, long componentId);

    void updateLikeStatus(Post post);

    void deletePost(Post post);

    void reportPost(Post post);

    void createPost(String caption);

    void addConnection(long userId);

    void removeConnection(long userId);

    void openMeWithEdit();
}
