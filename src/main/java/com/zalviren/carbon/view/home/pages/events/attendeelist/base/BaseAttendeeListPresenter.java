/*
 * Presenter contract for attendee lists. It adds to the paginated list presenter the load by
 * component id and the connection actions the base fragment starts from rows and dialogs.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.base;

import com.zalviren.carbon.model.entity.AttendeeItem;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentPresenter;

public interface BaseAttendeeListPresenter<AttendeeType extends AttendeeItem, AttendeeListViewType extends BaseAttendeeListView<AttendeeType>>
        extends BasePaginatedListFragmentPresenter<AttendeeType, AttendeeListViewType> {

    void executeAttendeeList(long componentId);

    void findConnectionForDetail(AttendeeType item);

    void openMeWithEdit();

    /**
     * The base fragment passes true for a whole-row tap and false for the action button.
     */
    void findItemForAction(AttendeeItem item, long eventId, boolean openUserDialog);

    void addConnection(long userId);

    void removeConnection(long userId);

    void contactAttendee(long eventId, long userId, String message);
}
