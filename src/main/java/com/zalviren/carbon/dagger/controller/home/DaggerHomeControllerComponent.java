/*
 * Builds the dependency graph for the home screen's pages on top of the application-level
 * AppComponent. An instance is made through Builder, and each page asks it, or one of its nested
 * sub-components, to fill the page's presenter and helper fields. Three objects are created
 * lazily, once per component: the RealTimeManager, the EventInteractor and the MeetingInteractor.
 * Every sub-component shares them, because the inner classes are non-static and read the outer
 * providers. Every other interactor and every presenter is built anew on each inject call, from
 * AppComponent services and either the HomeControllerModule or a page module. The sub-components
 * nest: event landing opens wall, Q&A, agenda, custom list and others, agenda opens agenda detail,
 * and custom list opens custom item detail.
 */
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

import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListPresenterImpl;
import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListPresenterImpl;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.SelectMembersActivity;
import com.zalviren.carbon.view.home.pages.chatkit.message.detail.ConversationDetailFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.detail.ConversationDetailPresenterImpl;
import com.zalviren.carbon.view.home.pages.connections.ConnectionListPresenterImpl;
import com.zalviren.carbon.view.home.pages.connections.ConnectionListToolbarFragment;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailPresenterImpl;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agenda.AgendaToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agenda.AgendaToolbarPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.agenda.all.AgendaListFragment;
import com.zalviren.carbon.view.home.pages.events.agenda.all.AgendaListPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.agendadetail.people.SessionParticipantsFragment;
import com.zalviren.carbon.view.home.pages.events.agendadetail.people.SessionParticipantsPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.announcements.AnnouncementListFragment;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.BaseComponentListFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.CustomListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.locationlist.LocationListFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.maplist.MapListFragment;
import com.zalviren.carbon.view.home.pages.events.followus.FollowUsFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.landing.search.GlobalSearchToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.landing.search.GlobalSearchToolbarPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment;
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment;
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.search.SearchFragment;
import com.zalviren.carbon.view.home.pages.events.search.SearchFragmentPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.wall.comment.CommentListFragment;
import com.zalviren.carbon.view.home.pages.events.wall.detail.WallPostDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.wall.likerlist.LikerListFragment;
import com.zalviren.carbon.view.home.pages.events.wall.list.WallListFragment;
import com.zalviren.carbon.view.home.pages.events.whatsup.WhatsUpFragment;
import com.zalviren.carbon.view.home.pages.events.whatsup.WhatsUpPresenterImpl;
import com.zalviren.carbon.view.home.pages.me.account.addaccount.AccountAddFragment;
import com.zalviren.carbon.view.home.pages.me.account.addaccount.AccountAddPresenterImpl;
import com.zalviren.carbon.view.home.pages.me.account.base.AccountListFragment;
import com.zalviren.carbon.view.home.pages.me.account.base.AccountListPresenterImpl;
import com.zalviren.carbon.view.home.pages.me.settings.SettingsFragment;
import com.zalviren.carbon.view.home.pages.me.settings.SettingsPresenterImpl;
import com.zalviren.carbon.view.home.pages.shake.ShakeFragment;
import com.zalviren.carbon.view.home.pages.shake.ShakePresenterImpl;
import com.zalviren.carbon.view.home.pages.shake.location.LocationFragment;
import com.zalviren.carbon.view.home.pages.shake.location.LocationPresenterImpl;
import com.drarerex.frame.provider.manager.FrameActivityManager;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallModule;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallSubComponent;
import com.zalviren.carbon.provider.manager.firebase.FirebaseAuthInteractorImpl;
import com.zalviren.carbon.provider.network.CarbonNetworkManager;
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.provider.network.interactor.meeting.MeetingInteractor;
import com.zalviren.carbon.provider.network.interactor.session.SessionInteractor;
import com.zalviren.carbon.provider.network.interactor.session.SessionInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.shake.ShakeInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.wall.WallInteractor;
import com.zalviren.carbon.provider.network.interactor.wall.WallInteractorImpl;
import com.zalviren.carbon.view.home.pages.me.account.addaccount.AccountAddFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.me.account.base.AccountListFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.agenda.all.AgendaListFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.agenda.AgendaToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.announcements.AnnouncementListFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.wall.comment.CommentListFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.connections.ConnectionListToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.chatkit.message.detail.ConversationDetailFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.list.base.EventListFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.landing.search.GlobalSearchToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.wall.likerlist.LikerListFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.shake.location.LocationFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.chatkit.message.MessageListToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.search.SearchFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.SelectMembersActivity_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.agendadetail.people.SessionParticipantsFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.me.settings.SettingsFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.shake.ShakeFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.wall.list.WallListFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.wall.detail.WallPostDetailToolbarFragment_MembersInjector;
import com.zalviren.carbon.view.home.pages.events.whatsup.WhatsUpFragment_MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the form Dagger generates; one RealTimeManager and one EventInteractor per
 * home controller. What a page injects goes into its sub-component's module and the
 * sub-component's implementation here.
 */
public final class DaggerHomeControllerComponent implements HomeControllerComponent {
  /**
   * Memoized through DoubleCheck: the first get() asks the module for a RealTimeManager, and every
   * later get() on this component returns that same object. The event, meeting, connection and
   * shake interactors all receive it, so they all work over one manager.
   */
  private final Provider<RealTimeManager> provideRealTimeManagerProvider;

  /**
   * Memoized per component. The first get() builds the EventInteractor from six AppComponent
   * services plus the shared RealTimeManager, and every page injected through this component or
   * its sub-components then receives that one instance.
   */
  private final Provider<EventInteractor> provideEventInteractorProvider;

  /**
   * Memoized per component like the two providers above. Only the connection detail presenter
   * reads it, so it is built on the first injection of ConnectionDetailToolbarFragment and never
   * otherwise.
   */
  private final Provider<MeetingInteractor> provideMeetingInteractorProvider;

  /**
   * Source of the application-wide services: session manager, Realm interactor, network-manager
   * Single, telemetry listener, review manager and attendee holder. Every use calls it again, so
   * whether those services are shared is decided by AppComponent, not here.
   */
  private final AppComponent appComponent;

  /**
   * Supplies the interactors specific to the home screen. It is either passed to Builder or
   * defaulted there to a new HomeControllerModule, so it is never null.
   */
  private final HomeControllerModule homeControllerModule;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that both
   * arguments are non-null.
   */
  private DaggerHomeControllerComponent(HomeControllerModule homeControllerModuleParam,
      AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
    this.homeControllerModule = homeControllerModuleParam;
    // Assigned before the two lambdas below because both read this field. Java does not allow a
    // blank final field to be read before it is definitely assigned, and DoubleCheck needs the
    // provider ready for those lambdas.
    this.provideRealTimeManagerProvider =
        DoubleCheck.provider(homeControllerModuleParam::provideRealTimeManager);
    // The lambda is only wrapped here, not called, so nothing is created yet. DoubleCheck runs it
    // at most once, on the first get(), and that run may in turn create the RealTimeManager if no
    // one has asked for it yet.
    this.provideEventInteractorProvider = DoubleCheck.provider(
        () -> homeControllerModuleParam.provideEventInteractor(appComponentParam.sessionManager(),
            appComponentParam.realmInteractor(), appComponentParam.carbonNetworkManagerSingle(),
            provideRealTimeManagerProvider.get(), appComponentParam.carbonReviewManager(),
            appComponentParam.carbonTelemetryListener(), appComponentParam.attendeeHolderInteractor()));
    // Built lazily and once, from the network-manager Single and the shared RealTimeManager.
    // Whichever of the event or meeting interactor is built first causes the manager to be
    // created.
    this.provideMeetingInteractorProvider = DoubleCheck.provider(() -> homeControllerModuleParam.provideMeetingInteractor(
        appComponentParam.carbonNetworkManagerSingle(), provideRealTimeManagerProvider.get()));
  }

  /**
   * Entry point for callers: appComponent(...) is required, homeControllerModule(...) is optional,
   * and build() is called last.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Nothing caches the result, unlike the three providers above: each call invokes the module
   * method again. A page built with two firestoreInteractor() calls, such as one-on-one video chat
   * and its presenter's peers, gets each interactor from a separate call.
   */
  private FirestoreInteractor firestoreInteractor() {
    return homeControllerModule.provideFirestoreInteractor(appComponent.sessionManager(),
        appComponent.realmInteractor(), appComponent.carbonNetworkManagerSingle(),
        appComponent.carbonTelemetryListener());
  }

  /**
   * Re-invoked on every call; it needs only the network-manager Single. Used by the linked video
   * room list and both video chat presenters.
   */
  private VideoChatInteractor videoChatInteractor() {
    return homeControllerModule.provideVideoChatInteractor(appComponent.carbonNetworkManagerSingle());
  }

  /**
   * Re-invoked on every call from the network-manager Single. Callers that pass it together with
   * connectionInteractor() get two separately requested interactors.
   */
  private AttendeeInteractor attendeeInteractor() {
    return homeControllerModule.provideAttendeeInteractor(appComponent.carbonNetworkManagerSingle());
  }

  /**
   * Re-invoked on every call, but always passes the memoized RealTimeManager. Every connection
   * interactor made here, for example the three built for one search toolbar, one what's-up page
   * and one wall list, works over that same manager.
   */
  private ConnectionInteractor connectionInteractor() {
    return homeControllerModule.provideConnectionInteractor(appComponent.carbonNetworkManagerSingle(),
        provideRealTimeManagerProvider.get());
  }

  private SessionInteractor sessionInteractor() {
    // Constructed directly, not through the module. The interactor receives the network-manager
    // Single mapped to its session service rather than the service itself, and a new interactor is
    // made on each call.
    return new SessionInteractorImpl(appComponent.carbonNetworkManagerSingle().map(CarbonNetworkManager::getSessionService));
  }

  private UserInteractor userInteractor() {
    // Combines the session manager, the Realm interactor, the user service mapped from the
    // network-manager Single, and telemetry. The account add, account list and settings presenters
    // each get their own instance.
    return new UserInteractorImpl(appComponent.sessionManager(), appComponent.realmInteractor(),
        appComponent.carbonNetworkManagerSingle().map(CarbonNetworkManager::getUserService),
        appComponent.carbonTelemetryListener());
  }

  private WallInteractor wallInteractor() {
    // Wall-service counterpart of sessionInteractor(). A fresh instance is made per call, and all
    // four wall pages request one.
    return new WallInteractorImpl(appComponent.carbonNetworkManagerSingle().map(CarbonNetworkManager::getWallService));
  }

  /**
   * Shared by the agenda detail and custom item detail sub-components, so both inject
   * LinkedVideoRoomListFragment the same way. It assigns the fragment's fields directly, which
   * requires them to be public because the fragment is in another package.
   */
  private void injectLinkedVideoRoomListFragment(LinkedVideoRoomListFragment fragment) {
    fragment.linkedVideoRoomListPresenter = new LinkedVideoRoomListPresenterImpl(videoChatInteractor());
    fragment.telemetry = appComponent.carbonTelemetryListener();
  }

  @Override
  public EventInteractor eventInteractor() {
    // Exposes the memoized EventInteractor to callers outside the sub-components, so they hold the
    // same instance that the pages receive.
    return provideEventInteractorProvider.get();
  }

  @Override
  public EventsSubComponent createEventsSubComponent(EventsModule eventsModule) {
    // Each call makes a new sub-component object. It still reads this component's memoized
    // providers, so no shared state is duplicated. The events module is kept because the toolbar
    // presenter comes from it.
    return new EventsSubComponentImpl(eventsModule);
  }

  @Override
  public EventLandingSubComponent createEventLandingSubComponent(EventLandingModule eventLandingModule) {
    // The module is kept, because the polling, live stream and video room list presenters are
    // obtained from EventLandingModule.
    return new EventLandingSubComponentImpl(eventLandingModule);
  }

  @Override
  public ShakeSubComponent createShakeSubComponent(ShakeModule shakeModule) {
    // The ShakeModule argument is ignored. The shake presenters are constructed directly in
    // ShakeSubComponentImpl.
    return new ShakeSubComponentImpl();
  }

  @Override
  public MeSubComponent createMeSubComponent(MeModule meModule) {
    // The MeModule argument is ignored. The returned sub-component only opens the account and
    // settings sub-components.
    return new MeSubComponentImpl();
  }

  @Override
  public ChatSubComponent createChatSubComponent(ChatModule chatModule) {
    // The ChatModule argument is ignored. All chat presenters are built directly from
    // firestoreInteractor() and connectionInteractor().
    return new ChatSubComponentImpl();
  }

  @Override
  public ConnectionsSubComponent createConnectionsSubComponent(ConnectionsModule connectionsModule) {
    // The ConnectionsModule argument is ignored. Both connection presenters are built directly.
    return new ConnectionsSubComponentImpl();
  }

  @Override
  public VideoChatSubComponent createVideoChatSubComponent(VideoChatModule videoChatModule) {
    // The VideoChatModule argument is ignored. The three video chat injections build their
    // presenters directly.
    return new VideoChatSubComponentImpl();
  }

  @Override
  public AmazonPlayerSubComponent createAmazonPlayerSubComponent(AmazonPlayerModule amazonPlayerModule) {
    // The AmazonPlayerModule argument is ignored. The activity is filled through a MembersInjector
    // instead.
    return new AmazonPlayerSubComponentImpl();
  }

  /**
   * A non-static inner class, so it can read the outer providers and appComponent. It injects the
   * event list and toolbar pages and opens search and overview scopes.
   */
  private final class EventsSubComponentImpl implements EventsSubComponent {
    @Override
    public void inject(EventListFragment eventListFragment) {
      // Every inject(EventListFragment) in this file hands over the same memoized interactor, so
      // list pages opened from events and from search share one EventInteractor.
      EventListFragment_MembersInjector.injectEventInteractor(eventListFragment, provideEventInteractorProvider.get());
    }

    /**
     * Kept from createEventsSubComponent, and read only by the events-home toolbar injection
     * below.
     */
    private final EventsModule eventsModule;

    private EventsSubComponentImpl(EventsModule eventsModule) {
      this.eventsModule = eventsModule;
    }

    @Override
    public void inject(LearnMoreToolbarFragment learnMoreToolbarFragment) {
      // The fields are assigned directly. A new OpenUriProvider is made for each injected
      // fragment, so no two fragments share one.
      learnMoreToolbarFragment.telemetry = appComponent.carbonTelemetryListener();
      learnMoreToolbarFragment.openUriProvider = new OpenUriProvider();
    }

    @Override
    public void inject(EventsHomeToolbarFragment eventsHomeToolbarFragment) {
      // The presenter is obtained from the page module, which is handed the shared
      // EventInteractor.
      eventsHomeToolbarFragment.presenterEventsToolbar =
          eventsModule.provideEventsHomeToolbarPresenter(provideEventInteractorProvider.get());
      eventsHomeToolbarFragment.openUriProvider = new OpenUriProvider();
    }

    @Override
    public SearchSubComponent createSearchSubComponent(SearchModule searchModule) {
      // The search scope keeps its module for the access-code dialog presenter, and shares this
      // component's memoized objects.
      return new SearchSubComponentImpl(searchModule);
    }

    @Override
    public EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule) {
      // The EventOverviewModule argument is ignored. EventLandingSubComponentImpl returns the same
      // kind of object for overview pages.
      return new EventOverviewSubComponentImpl();
    }
  }

  private final class SearchSubComponentImpl implements SearchSubComponent {
    @Override
    public void inject(EventListFragment eventListFragment) {
      // Same injection as in EventsSubComponentImpl, with the same memoized interactor, so a list
      // shown inside search sees the same event data source.
      EventListFragment_MembersInjector.injectEventInteractor(eventListFragment, provideEventInteractorProvider.get());
    }

    @Override
    public void inject(SearchFragment searchFragment) {
      // SearchFragmentPresenterImpl takes no dependencies, so a bare new instance is injected each
      // time.
      SearchFragment_MembersInjector.injectPresenter(searchFragment, new SearchFragmentPresenterImpl());
    }

    /**
     * Used only for the access-code dialog presenter below.
     */
    private final SearchModule searchModule;

    private SearchSubComponentImpl(SearchModule searchModule) {
      this.searchModule = searchModule;
    }

    @Override
    public void inject(AccessCodeDialogFragment accessCodeDialogFragment) {
      // The presenter comes from SearchModule and is given the shared EventInteractor. This is the
      // only use of that module here.
      accessCodeDialogFragment.presenterAccessCode =
          searchModule.provideAccessCodeDialogFragmentPresenter(provideEventInteractorProvider.get());
    }
  }

  private final class EventOverviewSubComponentImpl implements EventOverviewSubComponent {
    @Override
    public void inject(EventOverviewFragment eventOverviewFragment) {
      // A new overview presenter wrapping the shared EventInteractor and a new OpenUriProvider are
      // made for each fragment, whichever parent scope created this sub-component.
      EventOverviewFragment_MembersInjector.injectPresenter(eventOverviewFragment, new EventOverviewPresenterImpl(provideEventInteractorProvider.get()));
      EventOverviewFragment_MembersInjector.injectOpenUriProvider(eventOverviewFragment, new OpenUriProvider());
    }
  }

  private final class EventLandingSubComponentImpl implements EventLandingSubComponent {
    @Override
    public void inject(AnnouncementListFragment announcementListFragment) {
      // Announcements receive the interactor directly, with no presenter in between.
      AnnouncementListFragment_MembersInjector.injectEventInteractor(announcementListFragment, provideEventInteractorProvider.get());
    }

    @Override
    public void inject(LocationListFragment locationListFragment) {
      // Location, map and follow-us lists all go through the base component-list injector, the
      // same one the custom list uses. Each receives the shared EventInteractor.
      BaseComponentListFragment_MembersInjector.injectEventInteractor(locationListFragment, provideEventInteractorProvider.get());
    }

    @Override
    public void inject(MapListFragment mapListFragment) {
      BaseComponentListFragment_MembersInjector.injectEventInteractor(mapListFragment, provideEventInteractorProvider.get());
    }

    @Override
    public void inject(FollowUsFragment followUsFragment) {
      BaseComponentListFragment_MembersInjector.injectEventInteractor(followUsFragment, provideEventInteractorProvider.get());
    }

    @Override
    public void inject(EventLandingFragment eventLandingFragment) {
      // The fragment gets the shared EventInteractor twice: once inside its new presenter and once
      // in its own field. Both are the same object because the provider is memoized.
      EventLandingFragment_MembersInjector.injectPresenter(eventLandingFragment, new EventLandingPresenterImpl(provideEventInteractorProvider.get()));
      EventLandingFragment_MembersInjector.injectEventInteractor(eventLandingFragment, provideEventInteractorProvider.get());
    }

    @Override
    public void inject(GlobalSearchToolbarFragment globalSearchToolbarFragment) {
      // The search presenter combines the shared event interactor with new session, connection and
      // attendee interactors made for this presenter alone.
      GlobalSearchToolbarFragment_MembersInjector.injectPresenter(globalSearchToolbarFragment, new GlobalSearchToolbarPresenterImpl(provideEventInteractorProvider.get(),
          sessionInteractor(), connectionInteractor(), attendeeInteractor()));
      // The telemetry listener is injected into the fragment separately from the presenter.
      GlobalSearchToolbarFragment_MembersInjector.injectTelemetry(globalSearchToolbarFragment, appComponent.carbonTelemetryListener());
    }

    @Override
    public void inject(WhatsUpFragment whatsUpFragment) {
      // Same pattern as the search toolbar, minus the session interactor: the shared event
      // interactor plus fresh connection and attendee interactors.
      WhatsUpFragment_MembersInjector.injectPresenter(whatsUpFragment, new WhatsUpPresenterImpl(provideEventInteractorProvider.get(),
          connectionInteractor(), attendeeInteractor()));
    }

    @Override
    public WallSubComponent createWallSubComponent(WallModule wallModule) {
      // The WallModule is passed on, because every wall presenter is obtained from it.
      return new WallSubComponentImpl(wallModule);
    }

    /**
     * Read by the polling, live stream and video room list injections. It is set once in the
     * constructor below.
     */
    private final EventLandingModule eventLandingModule;

    private EventLandingSubComponentImpl(EventLandingModule eventLandingModule) {
      this.eventLandingModule = eventLandingModule;
    }

    @Override
    public void inject(PollingToolbarFragment pollingToolbarFragment) {
      // The presenter comes from the landing module and is given the shared EventInteractor.
      pollingToolbarFragment.presenterPolling =
          eventLandingModule.providePollingToolbarPresenter(provideEventInteractorProvider.get());
    }

    @Override
    public void inject(LiveStreamDetailToolbarFragment liveStreamDetailToolbarFragment) {
      // Same module pattern as polling. Telemetry is also written into the fragment itself.
      liveStreamDetailToolbarFragment.presenterLiveStreamDetail =
          eventLandingModule.provideLiveStreamDetailToolbarPresenter(provideEventInteractorProvider.get());
      liveStreamDetailToolbarFragment.telemetry = appComponent.carbonTelemetryListener();
    }

    @Override
    public void inject(QrToolbarFragment qrToolbarFragment) {
      // Only telemetry is injected; this component supplies no presenter for the QR toolbar.
      QrToolbarFragment_MembersInjector.injectTelemetry(qrToolbarFragment, appComponent.carbonTelemetryListener());
    }

    @Override
    public void inject(VideoRoomListFragment videoRoomListFragment) {
      // Besides the event interactor, this presenter gets the raw network-manager Single rather
      // than a mapped service.
      videoRoomListFragment.presenterVideoRoomList = eventLandingModule.provideVideoRoomListPresenter(
          provideEventInteractorProvider.get(), appComponent.carbonNetworkManagerSingle());
    }

    @Override
    public QASubComponent createQASubComponent(QAModule qaModule) {
      // The module is kept because the Q&A list presenter comes from QAModule.
      return new QASubComponentImpl(qaModule);
    }

    @Override
    public GroupChatSubComponent createGroupChatSubComponent(GroupChatModule groupChatModule) {
      // The GroupChatModule argument is ignored. The group chat presenter is built directly.
      return new GroupChatSubComponentImpl();
    }

    @Override
    public AttendeeListSubComponent createAttendeeListSubComponent(AttendeeListModule attendeeListModule) {
      // The module is kept because the attendee list presenter comes from AttendeeListModule.
      return new AttendeeListSubComponentImpl(attendeeListModule);
    }

    @Override
    public AgendaSubComponent createAgendaSubComponent(AgendaModule agendaModule) {
      // The AgendaModule argument is ignored. The agenda presenters are built directly.
      return new AgendaSubComponentImpl();
    }

    @Override
    public CustomListSubComponent createCustomListSubComponent(CustomListModule customListModule) {
      // The CustomListModule argument is ignored. The custom list only receives the interactor.
      return new CustomListSubComponentImpl();
    }

    @Override
    public EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule) {
      // Behaves the same as the factory in EventsSubComponentImpl. Each call returns a new
      // overview sub-component that holds no state of its own.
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
      // The module builds the presenter from the shared event interactor and freshly requested
      // attendee and connection interactors.
      AttendeeListFragment_MembersInjector.injectAttendeeListPresenter(attendeeListFragment,
          attendeeListModule.provideAttendeeListPresenter(provideEventInteractorProvider.get(),
              attendeeInteractor(), connectionInteractor()));
    }
  }

  private final class QASubComponentImpl implements QASubComponent {
    private final QAModule qaModule;

    private QASubComponentImpl(QAModule qaModule) {
      this.qaModule = qaModule;
    }

    @Override
    public void inject(QAListFragment qaListFragment) {
      // The Q&A presenter comes from QAModule with the shared EventInteractor.
      qaListFragment.presenterQA = qaModule.provideQAListFragmentPresenter(provideEventInteractorProvider.get());
    }
  }

  private final class GroupChatSubComponentImpl implements GroupChatSubComponent {
    @Override
    public void inject(GroupChatToolbarFragment groupChatToolbarFragment) {
      // The presenter is built directly with a fresh Firestore interactor and the application
      // telemetry listener.
      groupChatToolbarFragment.presenterGroupChat =
          new GroupChatPresenterImpl(firestoreInteractor(), appComponent.carbonTelemetryListener());
    }
  }

  private final class AgendaSubComponentImpl implements AgendaSubComponent {
    @Override
    public void inject(AgendaToolbarFragment agendaToolbarFragment) {
      // The toolbar presenter wraps only the shared EventInteractor.
      AgendaToolbarFragment_MembersInjector.injectPresenter(agendaToolbarFragment, new AgendaToolbarPresenterImpl(provideEventInteractorProvider.get()));
    }

    @Override
    public void inject(AgendaListFragment agendaListFragment) {
      // The list presenter pairs the shared event interactor with a new session interactor.
      AgendaListFragment_MembersInjector.injectAgendaListPresenter(agendaListFragment, new AgendaListPresenterImpl(provideEventInteractorProvider.get(), sessionInteractor()));
    }

    @Override
    public AgendaDetailSubComponent createAgendaDetailSubComponent(AgendaDetailModule agendaDetailModule) {
      // Agenda detail is created from the agenda scope. The AgendaDetailModule argument is
      // ignored.
      return new AgendaDetailSubComponentImpl();
    }
  }

  private final class AgendaDetailSubComponentImpl implements AgendaDetailSubComponent {
    @Override
    public void inject(AgendaDetailToolbarFragment agendaDetailToolbarFragment) {
      // This presenter needs only a session interactor; no event interactor is passed.
      AgendaDetailToolbarFragment_MembersInjector.injectAgendaDetailToolbarPresenter(agendaDetailToolbarFragment, new AgendaDetailToolbarPresenterImpl(sessionInteractor()));
    }

    @Override
    public void inject(SessionParticipantsFragment sessionParticipantsFragment) {
      // The participants presenter takes the shared event interactor followed by three freshly
      // requested interactors, in that constructor order.
      SessionParticipantsFragment_MembersInjector.injectSessionParticipantsPresenter(sessionParticipantsFragment, new SessionParticipantsPresenterImpl(
          provideEventInteractorProvider.get(), attendeeInteractor(), connectionInteractor(), sessionInteractor()));
    }

    @Override
    public void inject(LinkedVideoRoomListFragment linkedVideoRoomListFragment) {
      // Delegates to the outer helper, the same path the custom item detail scope uses, so both
      // scopes stay identical.
      injectLinkedVideoRoomListFragment(linkedVideoRoomListFragment);
    }
  }

  private final class CustomListSubComponentImpl implements CustomListSubComponent {
    @Override
    public void inject(CustomListFragment customListFragment) {
      // Uses the base component-list injector, like the location, map and follow-us lists.
      BaseComponentListFragment_MembersInjector.injectEventInteractor(customListFragment, provideEventInteractorProvider.get());
    }

    @Override
    public CustomItemDetailSubComponent createCustomItemDetailSubComponent(CustomItemDetailModule customItemDetailModule) {
      // Custom item detail is created from the custom list scope. The CustomItemDetailModule
      // argument is ignored.
      return new CustomItemDetailSubComponentImpl();
    }
  }

  private final class CustomItemDetailSubComponentImpl implements CustomItemDetailSubComponent {
    @Override
    public void inject(LinkedVideoRoomListFragment linkedVideoRoomListFragment) {
      // The same helper as in AgendaDetailSubComponentImpl, so the linked video room list is
      // injected identically from either parent.
      injectLinkedVideoRoomListFragment(linkedVideoRoomListFragment);
    }
  }

  private final class ShakeSubComponentImpl implements ShakeSubComponent {
    @Override
    public void inject(ShakeFragment shakeFragment) {
      // ShakePresenterImpl takes no dependencies.
      ShakeFragment_MembersInjector.injectPresenter(shakeFragment, new ShakePresenterImpl());
      // The fragment gets its own new FrameActivityManager, separate from the one CarbonApp holds.
      ShakeFragment_MembersInjector.injectFrameActivityManager(shakeFragment, new FrameActivityManager());
    }

    @Override
    public void inject(LocationFragment locationFragment) {
      // The shake interactor is built here around the memoized event interactor and
      // RealTimeManager, so it shares that manager with the connection and meeting interactors.
      LocationFragment_MembersInjector.injectPresenter(locationFragment, new LocationPresenterImpl(
          new ShakeInteractorImpl(provideEventInteractorProvider.get(), provideRealTimeManagerProvider.get())));
    }
  }

  private final class MeSubComponentImpl implements MeSubComponent {
    @Override
    public AccountSubComponent createAccountSubComponent(AccountModule accountModule) {
      // The AccountModule argument is ignored. Each account presenter gets its own UserInteractor.
      return new AccountSubComponentImpl();
    }

    @Override
    public SettingsSubComponent createSettingsSubComponent(SettingsModule settingsModule) {
      // The SettingsModule argument is ignored. Settings is built from this component's own
      // factories.
      return new SettingsSubComponentImpl();
    }
  }

  private final class AccountSubComponentImpl implements AccountSubComponent {
    @Override
    public void inject(AccountAddFragment accountAddFragment) {
      // A new UserInteractor per presenter, so the add and list pages do not share one.
      AccountAddFragment_MembersInjector.injectPresenter(accountAddFragment, new AccountAddPresenterImpl(userInteractor()));
    }

    @Override
    public void inject(AccountListFragment accountListFragment) {
      // Same construction as the add page, with a separate UserInteractor.
      AccountListFragment_MembersInjector.injectPresenter(accountListFragment, new AccountListPresenterImpl(userInteractor()));
    }
  }

  private final class SettingsSubComponentImpl implements SettingsSubComponent {
    @Override
    public void inject(SettingsFragment settingsFragment) {
      // Takes six collaborators, among them a new FirebaseAuthInteractorImpl built from
      // CarbonApp.getInstance(), which is non-null only after the application's onCreate has run.
      SettingsFragment_MembersInjector.injectPresenter(settingsFragment, new SettingsPresenterImpl(userInteractor(), provideEventInteractorProvider.get(),
          new FirebaseAuthInteractorImpl(CarbonApp.getInstance()), appComponent.sessionManager(),
          appComponent.carbonReviewManager(), appComponent.carbonTelemetryListener()));
      // A new OpenUriProvider for this fragment, as elsewhere in this file.
      SettingsFragment_MembersInjector.injectOpenUriProvider(settingsFragment, new OpenUriProvider());
      // The fragment also receives the telemetry listener and the review manager directly, from
      // the same AppComponent calls that fed its presenter.
      SettingsFragment_MembersInjector.injectTelemetry(settingsFragment, appComponent.carbonTelemetryListener());
      SettingsFragment_MembersInjector.injectReviewManager(settingsFragment, appComponent.carbonReviewManager());
    }
  }

  private final class ChatSubComponentImpl implements ChatSubComponent {
    @Override
    public void inject(ConversationListToolbarFragment conversationListToolbarFragment) {
      // Each chat presenter gets its own Firestore interactor from a separate
      // firestoreInteractor() call.
      ConversationListToolbarFragment_MembersInjector.injectPresenter(conversationListToolbarFragment, new ConversationListPresenterImpl(firestoreInteractor()));
    }

    @Override
    public void inject(MessageListToolbarFragment messageListToolbarFragment) {
      // Same construction as the conversation list, with another fresh Firestore interactor.
      MessageListToolbarFragment_MembersInjector.injectPresenter(messageListToolbarFragment, new MessageListPresenterImpl(firestoreInteractor()));
    }

    @Override
    public void inject(SelectMembersActivity selectMembersActivity) {
      // The activity receives only a connection interactor, with no presenter.
      SelectMembersActivity_MembersInjector.injectConnectionInteractor(selectMembersActivity, connectionInteractor());
    }

    @Override
    public void inject(ConversationDetailFragment conversationDetailFragment) {
      // This presenter combines Firestore, connection and telemetry. The fragment also receives
      // telemetry on the next line.
      ConversationDetailFragment_MembersInjector.injectPresenter(conversationDetailFragment, new ConversationDetailPresenterImpl(firestoreInteractor(),
          connectionInteractor(), appComponent.carbonTelemetryListener()));
      ConversationDetailFragment_MembersInjector.injectTelemetry(conversationDetailFragment, appComponent.carbonTelemetryListener());
    }
  }

  private final class ConnectionsSubComponentImpl implements ConnectionsSubComponent {
    @Override
    public void inject(ConnectionListToolbarFragment connectionListToolbarFragment) {
      // The list presenter takes only a fresh connection interactor.
      ConnectionListToolbarFragment_MembersInjector.injectPresenter(connectionListToolbarFragment, new ConnectionListPresenterImpl(connectionInteractor()));
    }

    @Override
    public void inject(ConnectionDetailToolbarFragment connectionDetailToolbarFragment) {
      // The only place the memoized MeetingInteractor is read, so the first injection here causes
      // it to be built.
      ConnectionDetailToolbarFragment_MembersInjector.injectPresenter(connectionDetailToolbarFragment, new ConnectionDetailPresenterImpl(connectionInteractor(),
          provideMeetingInteractorProvider.get(), firestoreInteractor()));
    }
  }

  private final class VideoChatSubComponentImpl implements VideoChatSubComponent {
    @Override
    public void inject(OneOnOneVideoChatFragment oneOnOneVideoChatFragment) {
      // The one-on-one presenter pairs fresh Firestore and video chat interactors.
      oneOnOneVideoChatFragment.presenterOneOnOneVideoChat =
          new OneOnOneVideoChatPresenterImpl(firestoreInteractor(), videoChatInteractor());
    }

    @Override
    public void inject(VideoRoomParticipantListFragment videoRoomParticipantListFragment) {
      // The shared event interactor plus fresh attendee and connection interactors, the same mix
      // as the attendee list.
      videoRoomParticipantListFragment.presenterVideoRoomParticipantList = new VideoRoomParticipantListPresenterImpl(
          provideEventInteractorProvider.get(),
          attendeeInteractor(), connectionInteractor());
    }

    @Override
    public void inject(VideoRoomVideoChatFragment videoRoomVideoChatFragment) {
      // Like one-on-one chat, but this presenter also takes the shared EventInteractor.
      videoRoomVideoChatFragment.presenterVideoRoomVideoChat = new VideoRoomVideoChatPresenterImpl(
          firestoreInteractor(), videoChatInteractor(), provideEventInteractorProvider.get());
    }
  }

  private final class AmazonPlayerSubComponentImpl implements AmazonPlayerSubComponent {
    @Override
    public void inject(AmazonPlayerActivity amazonPlayerActivity) {
      // Unlike the other injections, this one builds a MembersInjector from two providers: a
      // lambda that constructs the presenter, and the AmazonPlayerManager companion factory.
      // injectMembers then fills the activity from them.
      AmazonPlayerActivity_MembersInjector.create(
          () -> new AmazonPlayerActivityPresenterImpl(firestoreInteractor(), provideEventInteractorProvider.get(),
              appComponent.carbonTelemetryListener()),
          AmazonPlayerManager.Companion::createInstance).injectMembers(amazonPlayerActivity);
    }
  }

  private final class WallSubComponentImpl implements WallSubComponent {
    private final WallModule wallModule;

    private WallSubComponentImpl(WallModule wallModule) {
      this.wallModule = wallModule;
    }

    @Override
    public void inject(WallListFragment fragment) {
      // The list presenter comes from WallModule, with the shared event interactor and fresh wall
      // and connection interactors.
      WallListFragment_MembersInjector.injectPresenterWallList(fragment, wallModule.provideWallListPresenter(provideEventInteractorProvider.get(),
          wallInteractor(), connectionInteractor()));
    }

    @Override
    public void inject(WallPostDetailToolbarFragment fragment) {
      // The detail presenter takes the shared event interactor and a fresh wall interactor.
      WallPostDetailToolbarFragment_MembersInjector.injectPresenterWallPostDetail(fragment, wallModule.provideWallPostDetailPresenter(provideEventInteractorProvider.get(), wallInteractor()));
    }

    @Override
    public void inject(CommentListFragment fragment) {
      // The comment list needs no event interactor: only wall and connection interactors.
      CommentListFragment_MembersInjector.injectPresenterCommentList(fragment, wallModule.provideCommentListPresenter(wallInteractor(), connectionInteractor()));
    }

    @Override
    public void inject(LikerListFragment fragment) {
      // The liker list takes four interactors in this order: wall, shared event, attendee and
      // connection.
      LikerListFragment_MembersInjector.injectPresenterLikerList(fragment, wallModule.provideLikerListPresenter(wallInteractor(),
          provideEventInteractorProvider.get(), attendeeInteractor(), connectionInteractor()));
    }
  }

  public static final class Builder {
    private HomeControllerModule homeControllerModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder homeControllerModule(HomeControllerModule homeControllerModule) {
      // checkNotNull throws NullPointerException on null, so a null module fails here rather than
      // in build().
      this.homeControllerModule = Preconditions.checkNotNull(homeControllerModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      // Rejects null immediately, in the same way as the module setter.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public HomeControllerComponent build() {
      // The module may be omitted, in which case a default HomeControllerModule is made.
      if (homeControllerModule == null) {
        this.homeControllerModule = new HomeControllerModule();
      }
      // appComponent has no default: build() throws IllegalStateException if appComponent(...) was
      // never called.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      // Each build() yields a separate component with its own memoized RealTimeManager,
      // EventInteractor and MeetingInteractor.
      return new DaggerHomeControllerComponent(homeControllerModule, appComponent);
    }
  }
}
