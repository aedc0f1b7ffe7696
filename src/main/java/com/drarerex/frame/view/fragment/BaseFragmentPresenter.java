/*
 * Contract for a presenter that is handed its view and a disposable set, then detached.
 */
package com.drarerex.frame.view.fragment;

import io.reactivex.disposables.CompositeDisposable;

public interface BaseFragmentPresenter<V extends BaseFragmentView> {

    void attachView(V view, CompositeDisposable compositeDisposable);

    void detachView(boolean isReleased);
}
