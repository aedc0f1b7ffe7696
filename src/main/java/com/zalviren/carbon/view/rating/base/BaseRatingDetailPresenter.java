/*
 * Marker for rating detail presenters, typed to rating detail views.
 */
package com.zalviren.carbon.view.rating.base;

import com.drarerex.frame.view.fragment.BaseFragmentPresenter;

public interface BaseRatingDetailPresenter<V extends BaseRatingDetailView> extends BaseFragmentPresenter<V> {
}
