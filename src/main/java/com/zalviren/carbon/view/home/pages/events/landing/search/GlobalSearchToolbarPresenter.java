/*
 * Declares the operations the global search screen asks of its presenter. These cover attaching
 * and detaching a GlobalSearchToolbarView together with a CompositeDisposable, loading and paging
 * GlobalSearchItem results, and acting on attendees, sessions, connections, track filters and
 * maps. Both prepareSearchEnvironment and search take an event id, and search also takes the query
 * and an online flag.
 */
package com.zalviren.carbon.view.home.pages.events.landing.search;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.provider.enums.ReminderOption;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentPresenter;
import com.drarerex.frame.view.base.BaseView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public interface GlobalSearchToolbarPresenter extends BasePaginatedListFragmentPresenter<GlobalSearchItem, GlobalSearchToolbarView> {
    void prepareSearchEnvironment(long eventId);

    /**
     * The CompositeDisposable passed here is the container the presenter gets for subscriptions
     * tied to this attachment.
     */
    void attachView(GlobalSearchToolbarView v, CompositeDisposable disposable);

    void detachView(boolean retainInstance);

    void initItemList();

    void refresh();

    void loadMore();

    void contactAttendee(long userId, long eventId, String token);

    void addConnection(long userId);

    void removeConnection(long userId);

    /**
     * option may be null, as its annotation allows.
     */
    void updateJoinStatus(long id, Session session, @Nullable ReminderOption option);

    void findItemForAction(Attendee attendee, long currentUserId, boolean schedule);

    void openMeWithEdit();

    void findConnectionForDetail(Attendee attendee);

    void executeFetchingFilterPopUpProperties(ArrayList<Track> trackList);

    void fetchMapDetail(long eventId, Region region);

    void search(long eventId, String query, boolean online);

    void clearSearchHistory();

    /**
     * Paging state is a finished flag that can be set and read back, plus a page count.
     */
    void setLoadMoreFinished(boolean b);

    boolean isMoreDataFinished();

    int getPageCount();

    void saveSearchQuery(String query);

    void activityBackPressDelayed();
}
