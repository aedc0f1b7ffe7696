/*
 * Supplies the four presenters of the event wall screens: the post list, a post's detail, its
 * comments and its likers. None of the methods is scoped, so each fragment injection builds a
 * fresh presenter, and no presenter instance is shared between fragments. Every interactor
 * parameter must be bound in WallSubComponent's ancestors. Whether two presenters share an
 * interactor instance depends on the scope of that binding there.
 */
package com.zalviren.carbon.dagger.controller.home.events.wall;

import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.provider.network.interactor.wall.WallInteractor;
import com.zalviren.carbon.view.home.pages.events.wall.comment.CommentListPresenter;
import com.zalviren.carbon.view.home.pages.events.wall.comment.CommentListPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.wall.detail.WallPostDetailPresenter;
import com.zalviren.carbon.view.home.pages.events.wall.detail.WallPostDetailPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.wall.likerlist.LikerListPresenter;
import com.zalviren.carbon.view.home.pages.events.wall.likerlist.LikerListPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.wall.list.WallListPresenter;
import com.zalviren.carbon.view.home.pages.events.wall.list.WallListPresenterImpl;

import dagger.Module;
import dagger.Provides;

@Module
public class WallModule {

    @Provides
    public WallListPresenter provideWallListPresenter(EventInteractor eventInteractor, WallInteractor wallInteractor, ConnectionInteractor connectionInteractor) {
        return new WallListPresenterImpl(eventInteractor, wallInteractor, connectionInteractor);
    }

    @Provides
    public WallPostDetailPresenter provideWallPostDetailPresenter(EventInteractor eventInteractor, WallInteractor wallInteractor) {
        return new WallPostDetailPresenterImpl(eventInteractor, wallInteractor);
    }

    /**
     * Comments need no EventInteractor; this presenter gets only wall and connection access.
     */
    @Provides
    public CommentListPresenter provideCommentListPresenter(WallInteractor wallInteractor, ConnectionInteractor connectionInteractor) {
        return new CommentListPresenterImpl(wallInteractor, connectionInteractor);
    }

    /**
     * This is the only presenter here that also needs an AttendeeInteractor. Its constructor takes
     * the wall interactor first, unlike the list presenter's argument order.
     */
    @Provides
    public LikerListPresenter provideLikerListPresenter(WallInteractor wallInteractor, EventInteractor eventInteractor, AttendeeInteractor attendeeInteractor, ConnectionInteractor connectionInteractor) {
        return new LikerListPresenterImpl(wallInteractor, eventInteractor, attendeeInteractor, connectionInteractor);
    }
}
