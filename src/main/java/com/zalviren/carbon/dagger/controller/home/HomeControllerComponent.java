/*
 * Builds the dependency graph for the home area from AppComponent's provisions and
 * HomeControllerModule's bindings, then hands that graph down to one child subcomponent per page
 * area. Each create method takes that area's module instance and returns a child that sees every
 * binding here plus its own module's, so this component must be built before any page can be
 * injected. The component has no scope annotation and its module's providers have none either, so
 * each binding is rebuilt on every request.
 */
package com.zalviren.carbon.dagger.controller.home;

import com.zalviren.carbon.dagger.controller.home.amazonplayer.AmazonPlayerModule;
import com.zalviren.carbon.dagger.controller.home.amazonplayer.AmazonPlayerSubComponent;
import com.zalviren.carbon.dagger.controller.home.chat.ChatModule;
import com.zalviren.carbon.dagger.controller.home.chat.ChatSubComponent;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsModule;
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingModule;
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingSubComponent;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule;
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsSubComponent;
import com.zalviren.carbon.dagger.controller.home.me.MeModule;
import com.zalviren.carbon.dagger.controller.home.me.MeSubComponent;
import com.zalviren.carbon.dagger.controller.home.shake.ShakeModule;
import com.zalviren.carbon.dagger.controller.home.shake.ShakeSubComponent;
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatModule;
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatSubComponent;
import com.zalviren.carbon.dagger.core.AppComponent;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;

import dagger.Component;

@Component(dependencies = AppComponent.class, modules = HomeControllerModule.class)
public interface HomeControllerComponent {

    /**
     * Provision method that exposes the EventInteractor from HomeControllerModule to whoever holds
     * the built component; because the binding is unscoped, each call returns a newly built
     * EventInteractorImpl.
     */
    EventInteractor eventInteractor();

    /**
     * Subcomponent factory: Dagger generates a child graph holding this component's bindings plus
     * those of the given module, and each call makes a separate child.
     */
    EventsSubComponent createEventsSubComponent(EventsModule eventsModule);

    EventLandingSubComponent createEventLandingSubComponent(EventLandingModule eventLandingModule);

    ShakeSubComponent createShakeSubComponent(ShakeModule shakeModule);

    MeSubComponent createMeSubComponent(MeModule meModule);

    ChatSubComponent createChatSubComponent(ChatModule chatModule);

    ConnectionsSubComponent createConnectionsSubComponent(ConnectionsModule connectionsModule);

    VideoChatSubComponent createVideoChatSubComponent(VideoChatModule videoChatModule);

    AmazonPlayerSubComponent createAmazonPlayerSubComponent(AmazonPlayerModule amazonPlayerModule);
}
