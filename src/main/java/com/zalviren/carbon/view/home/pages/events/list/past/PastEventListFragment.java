/*
 * An event list whose presenter loads past events from Realm and sorts them with the past flag
 * set. Its Builder gives initClass, so the shared builder makes this class.
 */
package com.zalviren.carbon.view.home.pages.events.list.past;

import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListPresenterImpl;

public class PastEventListFragment extends EventListFragment {

    @Override
    protected int initListType() {
        return EventListPresenterImpl.TYPE_PAST;
    }

    public static class Builder extends EventListFragment.Builder<Builder, PastEventListFragment> {
        @Override
        protected Class<PastEventListFragment> initClass() {
            return PastEventListFragment.class;
        }
    }
}
