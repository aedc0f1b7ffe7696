/*
 * Presenter contract whose one added call loads the announcement list of a given component.
 */
package com.zalviren.carbon.view.home.pages.events.announcements;

import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;

public interface AnnouncementListPresenter extends BaseListFragmentPresenter<AnnouncementListView> {
    void executeAnnouncementList(long componentId);
}
