/*
 * Contract for a paged list view of sessions that can also open one session's detail screen.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.all;

import com.zalviren.carbon.model.entity.Session;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;

public interface AgendaListView extends BaseListFragmentView<Session> {
    void openSessionDetail(Session session);
}
