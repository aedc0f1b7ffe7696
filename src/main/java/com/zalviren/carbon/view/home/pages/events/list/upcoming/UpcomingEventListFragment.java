/*
 * An event list for TYPE_UPCOMING, which the presenter serves with its current and upcoming Realm
 * query. Its Builder gives initClass, so the shared builder makes this class.
 */
package com.zalviren.carbon.view.home.pages.events.list.upcoming;

import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListPresenterImpl;

public class UpcomingEventListFragment extends EventListFragment {

    @Override
    protected int initListType() {
        return EventListPresenterImpl.TYPE_UPCOMING;
    }

    public static class Builder extends EventListFragment.Builder<Builder, UpcomingEventListFragment> {
        @Override
        protected Class<UpcomingEventListFragment> initClass() {
            return UpcomingEventListFragment.class;
        }
    }
}
