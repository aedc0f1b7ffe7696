/*
 * Toolbar activity presenter that takes all its behaviour, including delayed self-removal, from
 * BaseActivityPresenterImpl.
 */
package com.drarerex.frame.view.activity.toolbar;

import com.drarerex.frame.view.activity.BaseActivityPresenterImpl;

public class BaseToolbarActivityPresenterImpl<V extends BaseToolbarActivityView> extends BaseActivityPresenterImpl<V>
        implements BaseToolbarActivityPresenter<V> {
}
