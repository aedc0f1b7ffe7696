/*
 * The presenter of an event list: besides the paging it inherits, it loads the events, searches
 * them and opens one.
 */
package com.zalviren.carbon.view.home.pages.events.list.base;

import com.zalviren.carbon.model.entity.Event;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;

public interface EventListPresenter extends BaseListFragmentPresenter<EventListView> {
    void executeEventList();

    void search(String query);

    void openEvent(Event event);
}
