/*
 * Presenter contract for toolbar fragments, with nothing added to the fragment presenter.
 */
package com.drarerex.frame.view.fragment.toolbar;

import com.drarerex.frame.view.fragment.BaseFragmentPresenter;

public interface BaseToolbarFragmentPresenter<V extends BaseToolbarFragmentView> extends BaseFragmentPresenter<V> {
}
