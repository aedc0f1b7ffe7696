/*
 * Presenter contract for the paginated list of users who liked a wall post, driven by a
 * LikerListView. executePostLiker takes the event, component and post ids that identify the post,
 * and attachView and detachView bound the presenter's time with a view.
 */
package com.zalviren.carbon.view.home.pages.events.wall.likerlist;

import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListPresenter;

import io.reactivex.disposables.CompositeDisposable;

public interface LikerListPresenter extends BasePaginatedAttendeeListPresenter<MiniAttendee, LikerListView> {

    void executePostLiker(long eventId, long componentId, long postId);

    void initItemList();

    boolean isMoreDataFinished();

    int getPageCount();

    void refresh();

    void loadMore();

    @Override
    void activityBackPressDelayed();

    void attachView(LikerListView view, CompositeDisposable compositeDisposable);

    void detachView(boolean retainInstance);
}
