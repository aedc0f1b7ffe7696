/*
 * Contract between the attendee list screen and its presenter for Attendee items. On top of the
 * paginated list calls it inherits, it lets the presenter read the last active filter badges and
 * two flags, check an attendee with checkMyselfExists, and set up the toolbar, the filter and the
 * filter window.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist;

import com.zalviren.carbon.model.base.AttendeeFilterHolder;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Badge;
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListView;

import java.util.ArrayList;
import java.util.List;

public interface AttendeeListView extends BasePaginatedAttendeeListView<Attendee> {

    List<Badge> getLastActiveFilterList();

    boolean isFavoriteEnabled();

    boolean isHeaderSelectionActive();

    boolean checkMyselfExists(Attendee attendee);

    void setupToolbar(String title, ArrayList<Badge> badgeList, boolean filterAvailable);

    void setUpFilter(String title, ArrayList<Badge> badgeList);

    void showFilterWindow(String title, AttendeeFilterHolder attendeeFilterHolder);
}
