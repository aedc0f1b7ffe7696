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

  private DaggerHomeControllerComponent(HomeControllerModule homeControllerModuleParam,
      AppComponent appComponentParam) {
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

  @Override
  public EventInteractor eventInteractor() {
    return provideEventInteractorProvider.get();
  }

  @Override
  public EventsSubComponent createEventsSubComponent(EventsModule eventsModule) {
    return new EventsSubComponentImpl();
  }

  @Override
  public EventLandingSubComponent createEventLandingSubComponent(EventLandingModule eventLandingModule) {
    return new EventLandingSubComponentImpl();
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
    @Override
    public SearchSubComponent createSearchSubComponent(SearchModule searchModule) {
      return new SearchSubComponentImpl();
    }

    @Override
    public EventOverviewSubComponent createEventOverviewSubComponent(EventOverviewModule eventOverviewModule) {
      return new EventOverviewSubComponentImpl();
    }
  }

  private final class SearchSubComponentImpl implements SearchSubComponent {
  }

  private final class EventOverviewSubComponentImpl implements EventOverviewSubComponent {
  }

  private final class EventLandingSubComponentImpl implements EventLandingSubComponent {
    @Override
    public QASubComponent createQASubComponent(QAModule qaModule) {
      return new QASubComponentImpl();
    }

    @Override
    public GroupChatSubComponent createGroupChatSubComponent(GroupChatModule groupChatModule) {
      return new GroupChatSubComponentImpl();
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

  private final class QASubComponentImpl implements QASubComponent {
  }

  private final class GroupChatSubComponentImpl implements GroupChatSubComponent {
  }

  private final class AgendaSubComponentImpl implements AgendaSubComponent {
    @Override
    public AgendaDetailSubComponent createAgendaDetailSubComponent(AgendaDetailModule agendaDetailModule) {
      return new AgendaDetailSubComponentImpl();
    }
  }

  private final class AgendaDetailSubComponentImpl implements AgendaDetailSubComponent {
  }

  private final class CustomListSubComponentImpl implements CustomListSubComponent {
    @Override
    public CustomItemDetailSubComponent createCustomItemDetailSubComponent(CustomItemDetailModule customItemDetailModule) {
      return new CustomItemDetailSubComponentImpl();
    }
  }

  private final class CustomItemDetailSubComponentImpl implements CustomItemDetailSubComponent {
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
  }

  private final class AmazonPlayerSubComponentImpl implements AmazonPlayerSubComponent {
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
