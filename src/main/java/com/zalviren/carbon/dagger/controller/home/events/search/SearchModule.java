/*
 * Binds the access-code dialog presenter for SearchSubComponent. Because the method has no scope,
 * each injection builds a new AccessCodeDialogFragmentPresenterImpl around an EventInteractor
 * taken from an ancestor graph.
 */
package com.zalviren.carbon.dagger.controller.home.events.search;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog.AccessCodeDialogFragmentPresenter;
import com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog.AccessCodeDialogFragmentPresenterImpl;

import dagger.Module;
import dagger.Provides;

@Module
public class SearchModule {

    @Provides
    public AccessCodeDialogFragmentPresenter provideAccessCodeDialogFragmentPresenter(EventInteractor eventInteractor) {
        return new AccessCodeDialogFragmentPresenterImpl(eventInteractor);
    }
}
