/*
 * Presenter of a nest activity, bound to NestActivityView as its view.
 */
package com.drarerex.frame.view.activity.nest;

import com.drarerex.frame.view.activity.toolbar.BaseToolbarActivityPresenter;

public interface NestActivityPresenter extends BaseToolbarActivityPresenter<NestActivityView> {
}
