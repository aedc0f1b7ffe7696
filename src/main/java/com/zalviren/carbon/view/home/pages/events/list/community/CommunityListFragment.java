/*
 * An event list whose presenter loads the community list from Realm and sorts it with the
 * community ordering. Its Builder gives initClass, so the shared builder makes this class.
 */
package com.zalviren.carbon.view.home.pages.events.list.community;

import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListPresenterImpl;

public class CommunityListFragment extends EventListFragment {

    @Override
    protected int initListType() {
        return EventListPresenterImpl.TYPE_COMMUNITY;
    }

    public static class Builder extends EventListFragment.Builder<Builder, CommunityListFragment> {
        @Override
        protected Class<CommunityListFragment> initClass() {
            return CommunityListFragment.class;
        }
    }
}
