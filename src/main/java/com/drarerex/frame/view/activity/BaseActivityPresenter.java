/*
 * Attaches and detaches a presenter's view, together with the disposables that view owns.
 */
package com.drarerex.frame.view.activity;

import io.reactivex.disposables.CompositeDisposable;

public interface BaseActivityPresenter<V extends BaseActivityView> {

    void attachView(V view, CompositeDisposable compositeDisposable);

    void detachView(boolean isReleased);
}
