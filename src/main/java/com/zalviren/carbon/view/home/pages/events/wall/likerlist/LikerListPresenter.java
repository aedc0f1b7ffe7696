package com.zalviren.carbon.view.home.pages.events.wall.likerlist;

import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListPresenter;
import com.drarerex.frame.view.base.BaseView;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Presenter for the list of users who liked one wall post. It adds a post-specific entry point to
 * the paginated attendee list contract.
 */
public interface LikerListPresenter extends BasePaginatedAttendeeListPresenter {

    /**
     * Stores the ids that every page request needs, then starts loading.
     */
    void executePostLiker(long eventId, long componentId, long postId);

    void initItemList();

    boolean isMoreDataFinished();

    int getPageCount();

    void refresh();

    void loadMore();

    @Override
    void activityBackPressDelayed();

    void attachView(BaseView view, CompositeDisposable compositeDisposable);

    void detachView(boolean retainInstance);
}
