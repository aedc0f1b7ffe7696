/*
 * Callbacks the attendee list presenter uses to update rows, navigate home, show user dialogs or
 * actions, and open connection details.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist.base;

import com.zalviren.carbon.model.entity.AttendeeItem;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentView;

public interface BaseAttendeeListView<AttendeeType extends AttendeeItem>
        extends BasePaginatedListFragmentView<AttendeeType> {

    void updateAttendee(AttendeeItem attendeeItem, boolean removeEvent);

    void goToHome();

    void checkAction(AttendeeItem item);

    void openUserDialog(AttendeeItem item, long attendeeId);

    void openConnectionDetail(long connectionId);
}
