/*
 * Graph for the event landing area, created by HomeControllerComponent with an EventLandingModule.
 * It injects the landing page and its many child fragments directly, using EventLandingModule's
 * presenters together with the home bindings. Sections that have their own graphs (Q&A, group
 * chat, attendee list, agenda, custom list, overview and wall) get factory methods, and each child
 * inherits everything visible here. The agenda and custom list graphs go one level deeper with
 * their own detail graphs. A fragment has to be injected through a graph that declares an inject
 * method for its type; calling inject from an unrelated subcomponent will not compile.
 */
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

import com.zalviren.carbon.dagger.controller.home.events.attendeelist.AttendeeListModule;
import com.zalviren.carbon.dagger.controller.home.events.attendeelist.AttendeeListSubComponent;

import com.zalviren.carbon.dagger.controller.home.events.wall.WallModule;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallSubComponent;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.events.announcements.AnnouncementListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.LocationListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.maplist.MapListFragment;
import com.zalviren.carbon.view.home.pages.events.followus.FollowUsFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.landing.search.GlobalSearchToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.whatsup.WhatsUpFragment;
import com.zalviren.carbon.view.event.polling.PollingToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.livestream.LiveStreamDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.qr.fragment.QrToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.videoroomlist.VideoRoomListFragment;

@Subcomponent(modules = EventLandingModule.class)
public interface EventLandingSubComponent {

    /**
     * Each factory call makes a new child graph tied to this instance, so the child sees the
     * EventLandingModule passed when this graph was created.
     */
    QASubComponent createQASubComponent(QAModule qaModule);

    GroupChatSubComponent createGroupChatSubComponent(GroupChatModule groupChatModule);

    AttendeeListSubComponent createAttendeeListSubComponent(AttendeeListModule attendeeListModule);

    /**
     * The agenda and custom list graphs each expose a further detail factory of their own.
     */
    AgendaSubComponent createAgendaSubComponent(AgendaModule agendaModule);

    CustomListSubComponent createCustomListSubComponent(CustomListModule customListModule);

    EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule);

    WallSubComponent createWallSubComponent(WallModule wallModule);

    /**
     * The polling and live stream toolbar fragments match the presenters that EventLandingModule
     * provides.
     */
    void inject(PollingToolbarFragment pollingToolbarFragment);

    void inject(LiveStreamDetailToolbarFragment liveStreamDetailToolbarFragment);

    void inject(QrToolbarFragment qrToolbarFragment);

    /**
     * Can receive the VideoRoomListPresenter from EventLandingModule, which carries its own video
     * chat interactor.
     */
    void inject(VideoRoomListFragment videoRoomListFragment);

    void inject(AnnouncementListFragment announcementListFragment);

    void inject(LocationListFragment locationListFragment);

    void inject(MapListFragment mapListFragment);

    void inject(FollowUsFragment followUsFragment);

    void inject(EventLandingFragment eventLandingFragment);

    void inject(GlobalSearchToolbarFragment globalSearchToolbarFragment);

    void inject(WhatsUpFragment whatsUpFragment);
}
