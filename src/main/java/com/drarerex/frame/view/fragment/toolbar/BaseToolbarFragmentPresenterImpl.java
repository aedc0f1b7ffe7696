/*
 * Toolbar presenter base inheriting the fragment presenter behaviour unchanged, including the
 * delayed back press.
 */
package com.drarerex.frame.view.fragment.toolbar;

import com.drarerex.frame.view.fragment.BaseFragmentPresenterImpl;

public class BaseToolbarFragmentPresenterImpl<V extends BaseToolbarFragmentView> extends BaseFragmentPresenterImpl<V>
        implements BaseToolbarFragmentPresenter<V> {
}
