/*
 * List view contract for announcements, adding nothing to the base list view.
 */
package com.zalviren.carbon.view.home.pages.events.announcements;

import com.zalviren.carbon.model.entity.Announcement;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;

public interface AnnouncementListView extends BaseListFragmentView<Announcement> {
}
