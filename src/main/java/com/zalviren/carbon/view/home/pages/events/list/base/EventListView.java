/*
 * Callbacks the presenter uses to leave the list: show one event's overview, or close the screen
 * that holds the list.
 */
package com.zalviren.carbon.view.home.pages.events.list.base;

import com.zalviren.carbon.model.entity.Event;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;

public interface EventListView extends BaseListFragmentView<Event> {
    void openEventOverview(Event event);

    void closeParentScreen();
}
