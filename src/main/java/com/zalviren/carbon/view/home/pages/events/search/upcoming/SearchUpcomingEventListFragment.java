/*
 * Upcoming-events tab of the search screen. It reuses the shared event list fragment and supplies
 * only the upcoming list type, the search type string "upcoming" and, through its Builder, the
 * class the builder instantiates.
 */
package com.zalviren.carbon.view.home.pages.events.search.upcoming;

import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListPresenterImpl;

public class SearchUpcomingEventListFragment extends EventListFragment {

    @Override
    protected int initListType() {
        return EventListPresenterImpl.TYPE_UPCOMING;
    }

    @Override
    protected String initSearchType() {
        return "upcoming";
    }

    public static class Builder extends EventListFragment.Builder<Builder, SearchUpcomingEventListFragment> {
        @Override
        protected Class<SearchUpcomingEventListFragment> initClass() {
            return SearchUpcomingEventListFragment.class;
        }
    }
}
