/*
 * Agenda list presenter contract: load a component's sessions, optionally joined ones only, and
 * flip one session's join state.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.all;

import com.zalviren.carbon.model.entity.Session;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;

public interface AgendaListPresenter extends BaseListFragmentPresenter<AgendaListView> {
    void executeSessionList(long eventId, long componentId, boolean joinedOnly);

    void toggleJoin(Session session);
}
