/*
 * Contract the what's up fragment calls into: loading an event's cards, opening an announcement's
 * page and connecting by user id. The other three methods are not called from WhatsUpFragment.
 */
package com.zalviren.carbon.view.home.pages.events.whatsup;

import com.zalviren.carbon.model.entity.Announcement;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;

public interface WhatsUpPresenter extends BaseListFragmentPresenter<WhatsUpView> {
    void executeWhatsUp(long eventId);

    void executeAnnouncementPage(Announcement announcement);

    void addConnection(long attendeeUserId);

    void removeConnection(long userId);

    void contactAttendee(long eventId, long userId, String contact);

    void openMeWithEdit();
}
