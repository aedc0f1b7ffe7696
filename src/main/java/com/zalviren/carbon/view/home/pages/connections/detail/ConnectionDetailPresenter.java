/*
 * Contract for one connection's detail screen: load the user and shared meetings, change the
 * connection's state, propose or answer meetings, and open a conversation with that user.
 */
package com.zalviren.carbon.view.home.pages.connections.detail;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface ConnectionDetailPresenter extends BaseToolbarFragmentPresenter<ConnectionDetailView> {

    void executeConnectionDetail(long userId);

    void acceptConnection();

    void removeConnection();

    void requestMeeting(String name, long startTime, long duration, String location, String timezone);

    void respondMeeting(long meetingId, boolean accept);

    void openConversation();
}
