package com.zalviren.carbon.dagger.controller.home.events.landing;

import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaModule;
import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.customlist.CustomListModule;
import com.zalviren.carbon.dagger.controller.home.events.customlist.CustomListSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.groupchat.GroupChatModule;
import com.zalviren.carbon.dagger.controller.home.events.groupchat.GroupChatSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewModule;
import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.qa.QAModule;
import com.zalviren.carbon.dagger.controller.home.events.qa.QASubComponent;

import dagger.Subcomponent;

@Subcomponent(modules = EventLandingModule.class)
public interface EventLandingSubComponent {

    QASubComponent createQASubComponent(QAModule qaModule);

    GroupChatSubComponent createGroupChatSubComponent(GroupChatModule groupChatModule);

    AgendaSubComponent createAgendaSubComponent(AgendaModule agendaModule);

    CustomListSubComponent createCustomListSubComponent(CustomListModule customListModule);

    EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule);
}
