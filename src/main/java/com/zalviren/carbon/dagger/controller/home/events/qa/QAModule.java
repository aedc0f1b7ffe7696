/*
 * Binds the Q&A list presenter for QASubComponent. Being unscoped, it makes a new
 * QAListFragmentPresenterImpl per injection, using an EventInteractor that an ancestor graph must
 * provide.
 */
package com.zalviren.carbon.dagger.controller.home.events.qa;

import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.event.qanda.QAListFragmentPresenter;
import com.zalviren.carbon.view.event.qanda.QAListFragmentPresenterImpl;

import dagger.Module;
import dagger.Provides;

@Module
public class QAModule {

    @Provides
    public QAListFragmentPresenter provideQAListFragmentPresenter(EventInteractor eventInteractor) {
        return new QAListFragmentPresenterImpl(eventInteractor);
    }
}
