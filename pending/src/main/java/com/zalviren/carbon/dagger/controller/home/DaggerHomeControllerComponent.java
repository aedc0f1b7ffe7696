package com.zalviren.carbon.dagger.controller.home;

import com.zalviren.carbon.dagger.controller.home.amazonplayer.AmazonPlayerModule;
import com.zalviren.carbon.dagger.controller.home.amazonplayer.AmazonPlayerSubComponent;
import com.zalviren.carbon.dagger.controller.home.chat.ChatModule;
import com.zalviren.carbon.dagger.controller.home.chat.ChatSubComponent;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsModule;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaModule;
import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailModule;
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.customdetail.CustomItemDetailModule;
import com.zalviren.carbon.dagger.controller.home.events.customdetail.CustomItemDetailSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.customlist.CustomListModule;
import com.zalviren.carbon.dagger.controller.home.events.customlist.CustomListSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.groupchat.GroupChatModule;
import com.zalviren.carbon.dagger.controller.home.events.groupchat.GroupChatSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingModule;
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewModule;
import com.zalviren.carbon.dagger.controller.home.events.overview.EventOverviewSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.qa.QAModule;
import com.zalviren.carbon.dagger.controller.home.events.qa.QASubComponent;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchModule;
import com.zalviren.carbon.dagger.controller.home.events.search.SearchSubComponent;
import com.zalviren.carbon.dagger.controller.home.me.MeModule;
import com.zalviren.carbon.dagger.controller.home.me.MeSubComponent;
import com.zalviren.carbon.dagger.controller.home.me.account.AccountModule;
import com.zalviren.carbon.dagger.controller.home.me.account.AccountSubComponent;
import com.zalviren.carbon.dagger.controller.home.me.settings.SettingsModule;
import com.zalviren.carbon.dagger.controller.home.me.settings.SettingsSubComponent;
import com.zalviren.carbon.dagger.controller.home.shake.ShakeModule;
import com.zalviren.carbon.dagger.controller.home.shake.ShakeSubComponent;
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatModule;
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatSubComponent;
import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.provider.manager.realtimedatabase.RealTimeManager;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

import com.zalviren.carbon.view.event.learnmore.LearnMoreToolbarFragment;
import com.zalviren.carbon.view.event.polling.PollingToolbarFragment;
import com.zalviren.carbon.view.event.qanda.QAListFragment;
import com.zalviren.carbon.view.home.pages.events.EventsHomeToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.livestream.LiveStreamDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog.AccessCodeDialogFragment;
import com.zalviren.carbon.view.home.pages.events.qr.fragment.QrToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.qr.fragment.QrToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.videoroomlist.VideoRoomListFragment;
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor;
import com.zalviren.carbon.provider.network.interactor.videochat.VideoChatInteractor;
import com.zalviren.carbon.view.event.groupchat.GroupChatPresenterImpl;
import com.zalviren.carbon.view.event.groupchat.GroupChatToolbarFragment;
import com.zalviren.carbon.view.videochat.oneonone.OneOnOneVideoChatFragment;
import com.zalviren.carbon.view.videochat.oneonone.OneOnOneVideoChatPresenterImpl;
import com.zalviren.carbon.view.videochat.videoroom.VideoRoomVideoChatFragment;
import com.zalviren.carbon.view.videochat.videoroom.VideoRoomVideoChatPresenterImpl;
import com.zalviren.carbon.provider.manager.amazonplayer.AmazonPlayerManager;
import com.zalviren.carbon.view.amazon.AmazonPlayerActivity;
import com.zalviren.carbon.view.amazon.AmazonPlayerActivityPresenterImpl;
import com.zalviren.carbon.view.amazon.AmazonPlayerActivity_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.LinkedVideoRoomListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.LinkedVideoRoomListPresenterImpl;
import com.zalviren.carbon.view.videochat.videoroom.participants.VideoRoomParticipantListFragment;
import com.zalviren.carbon.view.videochat.videoroom.participants.VideoRoomParticipantListPresenterImpl;
import com.zalviren.carbon.dagger.controller.home.events.attendeelist.AttendeeListModule;
import com.zalviren.carbon.dagger.controller.home.events.attendeelist.AttendeeListSubComponent;
import com.zalviren.carbon.view.home.pages.events.attendeelist.AttendeeListFragment;
import com.zalviren.carbon.view.home.pages.events.attendeelist.AttendeeListFragment_MembersInjector;
import com.drarerex.frame.provider.manager.OpenUriProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Written by hand in the form Dagger generates; one RealTimeManager and one EventInteractor per
 * home controller. What a page injects goes into its sub-component's module and the
 * sub-component's implementation here.
 */
public final class DaggerHomeControllerComponent implements HomeControllerComponent {
  private final Provider<RealTimeManager> provideRealTimeManagerProvider;

  private final Provider<EventInteractor> provideEventInteractorProvider;

  private final AppComponent appComponent;

  private final HomeControllerModule homeControllerModule;

  private DaggerHomeControllerComponent(HomeControllerModule homeControllerModuleParam,
      AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    this.homeControllerModule = homeControllerModuleParam;
    this.provideRealTimeManagerProvider =
        DoubleCheck.provider(homeControllerModuleParam::provideRealTimeManager);
    this.provideEventInteractorProvider = DoubleCheck.provider(
        () -> homeControllerModuleParam.provideEventInteractor(appComponentParam.sessionManager(),
            appComponentParam.realmInteractor(), appComponentParam.carbonNetworkManagerSingle(),
            provideRealTimeManagerProvider.get(), appComponentParam.carbonReviewManager(),
            appComponentParam.carbonTelemetryListener(), appComponentParam.attendeeHolderInteractor()));
  }

  public static Builder builder() {
    return new Builder();
  }

  private FirestoreInteractor firestoreInteractor() {
    return homeControllerModule.provideFirestoreInteractor(appComponent.sessionManager(),
        appComponent.realmInteractor(), appComponent.carbonNetworkManagerSingle(),
        appComponent.carbonTelemetryListener());
  }

  private VideoChatInteractor videoChatInteractor() {
    return homeControllerModule.provideVideoChatInteractor(appComponent.carbonNetworkManagerSingle());
  }

  private void injectLinkedVideoRoomListFragment(LinkedVideoRoomListFragment fragment) {
    fragment.linkedVideoRoomListPresenter = new LinkedVideoRoomListPresenterImpl(videoChatInteractor());
    fragment.telemetry = appComponent.carbonTelemetryListener();
  }

  @Override
  public EventInteractor eventInteractor() {
    return provideEventInteractorProvider.get();
  }

  @Override
  public EventsSubComponent createEventsSubComponent(EventsModule eventsModule) {
    return new EventsSubComponentImpl(eventsModule);
  }

  @Override
  public EventLandingSubComponent createEventLandingSubComponent(EventLandingModule eventLandingModule) {
    return new EventLandingSubComponentImpl(eventLandingModule);
  }

  @Override
  public ShakeSubComponent createShakeSubComponent(ShakeModule shakeModule) {
    return new ShakeSubComponentImpl();
  }

  @Override
  public MeSubComponent createMeSubComponent(MeModule meModule) {
    return new MeSubComponentImpl();
  }

  @Override
  public ChatSubComponent createChatSubComponent(ChatModule chatModule) {
    return new ChatSubComponentImpl();
  }

  @Override
  public ConnectionsSubComponent createConnectionsSubComponent(ConnectionsModule connectionsModule) {
    return new ConnectionsSubComponentImpl();
  }

  @Override
  public VideoChatSubComponent createVideoChatSubComponent(VideoChatModule videoChatModule) {
    return new VideoChatSubComponentImpl();
  }

  @Override
  public AmazonPlayerSubComponent createAmazonPlayerSubComponent(AmazonPlayerModule amazonPlayerModule) {
    return new AmazonPlayerSubComponentImpl();
  }

  private final class EventsSubComponentImpl implements EventsSubComponent {
    private final EventsModule eventsModule;

    private EventsSubComponentImpl(EventsModule eventsModule) {
      this.eventsModule = eventsModule;
    }

    @Override
    public void inject(LearnMoreToolbarFragment learnMoreToolbarFragment) {
      learnMoreToolbarFragment.telemetry = appComponent.carbonTelemetryListener();
      learnMoreToolbarFragment.openUriProvider = new OpenUriProvider();
    }

    @Override
    public void inject(EventsHomeToolbarFragment eventsHomeToolbarFragment) {
      eventsHomeToolbarFragment.presenterEventsToolbar =
          eventsModule.provideEventsHomeToolbarPresenter(provideEventInteractorProvider.get());
      eventsHomeToolbarFragment.openUriProvider = new OpenUriProvider();
    }

    @Override
    public SearchSubComponent createSearchSubComponent(SearchModule searchModule) {
      return new SearchSubComponentImpl(searchModule);
    }

    @Override
    public EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule) {
      return new EventOverviewSubComponentImpl();
    }
  }

  private final class SearchSubComponentImpl implements SearchSubComponent {
    private final SearchModule searchModule;

    private SearchSubComponentImpl(SearchModule searchModule) {
      this.searchModule = searchModule;
    }

    @Override
    public void inject(AccessCodeDialogFragment accessCodeDialogFragment) {
      accessCodeDialogFragment.presenterAccessCode =
          searchModule.provideAccessCodeDialogFragmentPresenter(provideEventInteractorProvider.get());
    }
  }

  private final class EventOverviewSubComponentImpl implements EventOverviewSubComponent {
  }

  private final class EventLandingSubComponentImpl implements EventLandingSubComponent {
    private final EventLandingModule eventLandingModule;

    private EventLandingSubComponentImpl(EventLandingModule eventLandingModule) {
      this.eventLandingModule = eventLandingModule;
    }

    @Override
    public void inject(PollingToolbarFragment pollingToolbarFragment) {
      pollingToolbarFragment.presenterPolling =
          eventLandingModule.providePollingToolbarPresenter(provideEventInteractorProvider.get());
    }

    @Override
    public void inject(LiveStreamDetailToolbarFragment liveStreamDetailToolbarFragment) {
      liveStreamDetailToolbarFragment.presenterLiveStreamDetail =
          eventLandingModule.provideLiveStreamDetailToolbarPresenter(provideEventInteractorProvider.get());
      liveStreamDetailToolbarFragment.telemetry = appComponent.carbonTelemetryListener();
    }

    @Override
    public void inject(QrToolbarFragment qrToolbarFragment) {
      QrToolbarFragment_MembersInjector.injectTelemetry(qrToolbarFragment, appComponent.carbonTelemetryListener());
    }

    @Override
    public void inject(VideoRoomListFragment videoRoomListFragment) {
      videoRoomListFragment.presenterVideoRoomList = eventLandingModule.provideVideoRoomListPresenter(
          provideEventInteractorProvider.get(), appComponent.carbonNetworkManagerSingle());
    }

    @Override
    public QASubComponent createQASubComponent(QAModule qaModule) {
      return new QASubComponentImpl(qaModule);
    }

    @Override
    public GroupChatSubComponent createGroupChatSubComponent(GroupChatModule groupChatModule) {
      return new GroupChatSubComponentImpl();
    }

    @Override
    public AttendeeListSubComponent createAttendeeListSubComponent(AttendeeListModule attendeeListModule) {
      return new AttendeeListSubComponentImpl(attendeeListModule);
    }

    @Override
    public AgendaSubComponent createAgendaSubComponent(AgendaModule agendaModule) {
      return new AgendaSubComponentImpl();
    }

    @Override
    public CustomListSubComponent createCustomListSubComponent(CustomListModule customListModule) {
      return new CustomListSubComponentImpl();
    }

    @Override
    public EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule) {
      return new EventOverviewSubComponentImpl();
    }
  }

  private final class AttendeeListSubComponentImpl implements AttendeeListSubComponent {
    private final AttendeeListModule attendeeListModule;

    private AttendeeListSubComponentImpl(AttendeeListModule attendeeListModule) {
      this.attendeeListModule = attendeeListModule;
    }

    @Override
    public void inject(AttendeeListFragment attendeeListFragment) {
      AttendeeListFragment_MembersInjector.injectAttendeeListPresenter(attendeeListFragment,
          attendeeListModule.provideAttendeeListPresenter(provideEventInteractorProvider.get(),
              homeControllerModule.provideAttendeeInteractor(appComponent.carbonNetworkManagerSingle()),
              homeControllerModule.provideConnectionInteractor(appComponent.carbonNetworkManagerSingle(),
                  provideRealTimeManagerProvider.get())));
    }
  }

  private final class QASubComponentImpl implements QASubComponent {
    private final QAModule qaModule;

    private QASubComponentImpl(QAModule qaModule) {
      this.qaModule = qaModule;
    }

    @Override
    public void inject(QAListFragment qaListFragment) {
      qaListFragment.presenterQA = qaModule.provideQAListFragmentPresenter(provideEventInteractorProvider.get());
    }
  }

  private final class GroupChatSubComponentImpl implements GroupChatSubComponent {
    @Override
    public void inject(GroupChatToolbarFragment groupChatToolbarFragment) {
      groupChatToolbarFragment.presenterGroupChat =
          new GroupChatPresenterImpl(firestoreInteractor(), appComponent.carbonTelemetryListener());
    }
  }

  private final class AgendaSubComponentImpl implements AgendaSubComponent {
    @Override
    public AgendaDetailSubComponent createAgendaDetailSubComponent(AgendaDetailModule agendaDetailModule) {
      return new AgendaDetailSubComponentImpl();
    }
  }

  private final class AgendaDetailSubComponentImpl implements AgendaDetailSubComponent {
    @Override
    public void inject(LinkedVideoRoomListFragment linkedVideoRoomListFragment) {
      injectLinkedVideoRoomListFragment(linkedVideoRoomListFragment);
    }
  }

  private final class CustomListSubComponentImpl implements CustomListSubComponent {
    @Override
    public CustomItemDetailSubComponent createCustomItemDetailSubComponent(CustomItemDetailModule customItemDetailModule) {
      return new CustomItemDetailSubComponentImpl();
    }
  }

  private final class CustomItemDetailSubComponentImpl implements CustomItemDetailSubComponent {
    @Override
    public void inject(LinkedVideoRoomListFragment linkedVideoRoomListFragment) {
      injectLinkedVideoRoomListFragment(linkedVideoRoomListFragment);
    }
  }

  private final class ShakeSubComponentImpl implements ShakeSubComponent {
  }

  private final class MeSubComponentImpl implements MeSubComponent {
    @Override
    public AccountSubComponent createAccountSubComponent(AccountModule accountModule) {
      return new AccountSubComponentImpl();
    }

    @Override
    public SettingsSubComponent createSettingsSubComponent(SettingsModule settingsModule) {
      return new SettingsSubComponentImpl();
    }
  }

  private final class AccountSubComponentImpl implements AccountSubComponent {
  }

  private final class SettingsSubComponentImpl implements SettingsSubComponent {
  }

  private final class ChatSubComponentImpl implements ChatSubComponent {
  }

  private final class ConnectionsSubComponentImpl implements ConnectionsSubComponent {
  }

  private final class VideoChatSubComponentImpl implements VideoChatSubComponent {
    @Override
    public void inject(OneOnOneVideoChatFragment oneOnOneVideoChatFragment) {
      oneOnOneVideoChatFragment.presenterOneOnOneVideoChat =
          new OneOnOneVideoChatPresenterImpl(firestoreInteractor(), videoChatInteractor());
    }

    @Override
    public void inject(VideoRoomParticipantListFragment videoRoomParticipantListFragment) {
      videoRoomParticipantListFragment.presenterVideoRoomParticipantList = new VideoRoomParticipantListPresenterImpl(
          provideEventInteractorProvider.get(),
          homeControllerModule.provideAttendeeInteractor(appComponent.carbonNetworkManagerSingle()),
          homeControllerModule.provideConnectionInteractor(appComponent.carbonNetworkManagerSingle(),
              provideRealTimeManagerProvider.get()));
    }

    @Override
    public void inject(VideoRoomVideoChatFragment videoRoomVideoChatFragment) {
      videoRoomVideoChatFragment.presenterVideoRoomVideoChat = new VideoRoomVideoChatPresenterImpl(
          firestoreInteractor(), videoChatInteractor(), provideEventInteractorProvider.get());
    }
  }

  private final class AmazonPlayerSubComponentImpl implements AmazonPlayerSubComponent {
    @Override
    public void inject(AmazonPlayerActivity amazonPlayerActivity) {
      AmazonPlayerActivity_MembersInjector.create(
          () -> new AmazonPlayerActivityPresenterImpl(firestoreInteractor(), provideEventInteractorProvider.get(),
              appComponent.carbonTelemetryListener()),
          AmazonPlayerManager.Companion::createInstance).injectMembers(amazonPlayerActivity);
    }
  }

  public static final class Builder {
    private HomeControllerModule homeControllerModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder homeControllerModule(HomeControllerModule homeControllerModule) {
      this.homeControllerModule = Preconditions.checkNotNull(homeControllerModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public HomeControllerComponent build() {
      if (homeControllerModule == null) {
        this.homeControllerModule = new HomeControllerModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerHomeControllerComponent(homeControllerModule, appComponent);
    }
  }
}
