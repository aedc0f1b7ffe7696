/*
 * Presenter contract for the shake screen, adding nothing to the toolbar fragment presenter.
 */
package com.zalviren.carbon.view.home.pages.shake;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface ShakePresenter extends BaseToolbarFragmentPresenter<ShakeView> {
}
