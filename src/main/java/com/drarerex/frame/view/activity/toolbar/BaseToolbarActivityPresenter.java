/*
 * Presenter contract for toolbar activities; adds nothing to BaseActivityPresenter.
 */
package com.drarerex.frame.view.activity.toolbar;

import com.drarerex.frame.view.activity.BaseActivityPresenter;

public interface BaseToolbarActivityPresenter<V extends BaseToolbarActivityView> extends BaseActivityPresenter<V> {
}
