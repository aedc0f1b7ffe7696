/*
 * Shake presenter that relies entirely on the base toolbar presenter behavior.
 */
package com.zalviren.carbon.view.home.pages.shake;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

public class ShakePresenterImpl extends BaseToolbarFragmentPresenterImpl<ShakeView> implements ShakePresenter {
}
