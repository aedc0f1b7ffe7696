/*
 * Provides the presenters for the event landing screens: polling, live stream detail and video
 * room list. Each takes the EventInteractor from HomeControllerModule, so every presenter gets its
 * own new EventInteractorImpl. Child graphs created from EventLandingSubComponent can also inject
 * these presenters.
 */
package com.zalviren.carbon.dagger.controller.home.events.landing;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.event.polling.PollingToolbarPresenter;
import com.zalviren.carbon.view.event.polling.PollingToolbarPresenterImpl;
import com.zalviren.carbon.view.home.pages.events.livestream.LiveStreamDetailToolbarPresenter;
import com.zalviren.carbon.view.home.pages.events.livestream.LiveStreamDetailToolbarPresenterImpl;
import com.drarerex.frame.provider.manager.OpenUriProvider;

import com.zalviren.carbon.provider.network.CarbonNetworkManager;
import com.zalviren.carbon.provider.network.interactor.videochat.VideoChatInteractorImpl;
import com.zalviren.carbon.view.home.pages.events.videoroomlist.VideoRoomListPresenter;
import com.zalviren.carbon.view.home.pages.events.videoroomlist.VideoRoomListPresenterImpl;

import dagger.Module;
import dagger.Provides;
import io.reactivex.Single;

@Module
public class EventLandingModule {

    @Provides
    public PollingToolbarPresenter providePollingToolbarPresenter(EventInteractor eventInteractor) {
        return new PollingToolbarPresenterImpl(eventInteractor);
    }

    @Provides
    public LiveStreamDetailToolbarPresenter provideLiveStreamDetailToolbarPresenter(EventInteractor eventInteractor) {
        // Creates a new OpenUriProvider for each presenter here instead of injecting one.
        return new LiveStreamDetailToolbarPresenterImpl(eventInteractor, new OpenUriProvider());
    }

    /**
     * Builds a new VideoChatInteractorImpl from the network manager Single instead of taking the
     * parent's VideoChatInteractor binding; it is constructed the same way as
     * provideVideoChatInteractor's instance.
     */
    @Provides
    public VideoRoomListPresenter provideVideoRoomListPresenter(EventInteractor eventInteractor,
                                                                Single<CarbonNetworkManager> networkManagerSingle) {
        return new VideoRoomListPresenterImpl(eventInteractor,
                new VideoChatInteractorImpl(networkManagerSingle.map(CarbonNetworkManager::getVideoChatService)));
    }
}
