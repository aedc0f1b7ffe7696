/*
 * Past-events tab of the search screen. It reuses the shared event list fragment and supplies only
 * the past list type, the search type string "past" and, through its Builder, the class the
 * builder instantiates.
 */
package com.zalviren.carbon.view.home.pages.events.search.past;

import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListPresenterImpl;

public class SearchPastEventListFragment extends EventListFragment {

    @Override
    protected int initListType() {
        return EventListPresenterImpl.TYPE_PAST;
    }

    @Override
    protected String initSearchType() {
        return "past";
    }

    public static class Builder extends EventListFragment.Builder<Builder, SearchPastEventListFragment> {
        @Override
        protected Class<SearchPastEventListFragment> initClass() {
            return SearchPastEventListFragment.class;
        }
    }
}
