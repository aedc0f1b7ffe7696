/*
 * Dagger graph for the wall screens. Each inject method fills one fragment (list, post detail
 * toolbar, comments, likers) with the unscoped presenter that WallModule builds for it, so every
 * injection hands over a new presenter.
 */
package com.zalviren.carbon.dagger.controller.home.events.wall;

import com.zalviren.carbon.view.home.pages.events.wall.comment.CommentListFragment;
import com.zalviren.carbon.view.home.pages.events.wall.detail.WallPostDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.wall.likerlist.LikerListFragment;
import com.zalviren.carbon.view.home.pages.events.wall.list.WallListFragment;

import dagger.Subcomponent;

@Subcomponent(modules = WallModule.class)
public interface WallSubComponent {

    void inject(WallListFragment fragment);

    void inject(WallPostDetailToolbarFragment fragment);

    void inject(CommentListFragment fragment);

    void inject(LikerListFragment fragment);
}
