/*
 * Contract for the attendee list presenter: it adds search, sort order and filter pop-up
 * operations on top of the paginated attendee list presenter and re-declares that presenter's
 * lifecycle and paging methods for AttendeeListView.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist;

import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListPresenter;
import com.drarerex.frame.view.base.BaseView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public interface AttendeeListPresenter extends BasePaginatedAttendeeListPresenter<Attendee, AttendeeListView> {
    /**
     * The implementation recounts the given badges from the server filter list and opens the
     * filter window with the given title.
     */
    void executeFetchingFilterPopUpProperties(String title, ArrayList<Badge> badgeList);

    void search(String query, int orderType);

    /**
     * The implementation uses the order type stored for the current component, not the order
     * passed last.
     */
    void search(String query);

    void setQuery(String query);

    /**
     * The implementation stores the order for the component first, then runs search with the
     * current query.
     */
    void updateOrder(ArrayList<Attendee> list, int orderType);

    @Override
    void initItemList();

    @Override
    int getPageCount();

    @Override
    boolean isMoreDataFinished();

    @Override
    void loadMore();

    @Override
    void refresh();

    @Override
    void attachView(AttendeeListView view, CompositeDisposable compositeDisposable);

    @Override
    void activityBackPressDelayed();

    @Override
    void detachView(boolean retainInstance);
}
