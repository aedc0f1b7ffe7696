/*
 * Extends the toolbar activity presenter by announcing readiness. After the base attach completes,
 * it posts a NestActivityReadyEvent carrying the view on the shared event bus, which lets a
 * waiting NestActivity.Builder deliver its fragment.
 */
package com.drarerex.frame.view.activity.nest;

import com.drarerex.frame.model.event.NestActivityReadyEvent;
import com.drarerex.frame.view.activity.toolbar.BaseToolbarActivityPresenterImpl;
import com.drarerex.frame.view.base.BasePresenterImpl;

import io.reactivex.disposables.CompositeDisposable;

public class NestActivityPresenterImpl
        extends BaseToolbarActivityPresenterImpl<NestActivityView>
        implements NestActivityPresenter {

    @Override
    public void attachView(NestActivityView view, CompositeDisposable compositeDisposable) {
        super.attachView(view, compositeDisposable);

        BasePresenterImpl.eventBusManager.post(new NestActivityReadyEvent(view));
    }
}
