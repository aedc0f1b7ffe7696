/*
 * Innermost graph of the chain home, event landing, agenda, agenda detail.
 * CustomItemDetailSubComponent also injects LinkedVideoRoomListFragment, and both chains pass
 * through EventLandingSubComponent with only empty modules below it, so the fragment resolves the
 * same bindings either way.
 */
package com.zalviren.carbon.dagger.controller.home.events.agendadetail;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agendadetail.people.SessionParticipantsFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.LinkedVideoRoomListFragment;

@Subcomponent(modules = AgendaDetailModule.class)
public interface AgendaDetailSubComponent {
    void inject(LinkedVideoRoomListFragment linkedVideoRoomListFragment);

    void inject(AgendaDetailToolbarFragment agendaDetailToolbarFragment);

    void inject(SessionParticipantsFragment sessionParticipantsFragment);
}
