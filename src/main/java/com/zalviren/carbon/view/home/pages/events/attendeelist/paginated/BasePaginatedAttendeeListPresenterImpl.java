/*
 * Attendee presenter base whose executeAttendeeList first runs the base handling for the component
 * id and then starts the paginated load. The constructor passes its three interactors straight to
 * the base.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.paginated;

import com.zalviren.carbon.model.entity.AttendeeItem;
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListView;

/**
 * Starts the first page once the base has stored the component.
 */
public abstract class BasePaginatedAttendeeListPresenterImpl<AttendeeType extends AttendeeItem, AttendeeListViewType extends BaseAttendeeListView<AttendeeType>>
        extends BaseAttendeeListPresenterImpl<AttendeeType, AttendeeListViewType> {

    public BasePaginatedAttendeeListPresenterImpl(EventInteractor eventInteractor, AttendeeInteractor attendeeInteractor, ConnectionInteractor connectionInteractor) {
        super(eventInteractor, attendeeInteractor, connectionInteractor);
    }

    @Override
    public void executeAttendeeList(long componentId) {
        // super must come first; swapping these two calls would start paging before the base step
        // has run.
        super.executeAttendeeList(componentId);
        executePaginatedList();
    }
}
