/*
 * Callbacks the connection detail screen offers: it receives a connection and its meetings, learns
 * that the connection was removed, opens a conversation and runs work on the main thread.
 */
package com.zalviren.carbon.view.home.pages.connections.detail;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.Meeting;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

import java.util.List;

public interface ConnectionDetailView extends BaseToolbarFragmentView {

    void setConnection(Connection connection);

    void fillMeetingList(List<Meeting> meetings);

    void onConnectionRemoved();

    void openConversation(Conversation conversation);

    void runOnMainThread(Runnable runnable);
}
