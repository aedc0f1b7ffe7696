/*
 * Contract for the search screen's presenter: attach and detach, a delayed back press, and
 * searchQuery, which the fragment calls when the user submits a query.
 */
package com.zalviren.carbon.view.home.pages.events.search;

import com.drarerex.frame.view.base.BaseView;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Presenter for {@link SearchFragment}
 */
public interface SearchFragmentPresenter extends BaseToolbarFragmentPresenter<SearchFragmentView> {
    void activityBackPressDelayed();

    void attachView(SearchFragmentView view, CompositeDisposable compositeDisposable);

    void detachView(boolean persistCurrentState);

    void searchQuery(String query);

}
