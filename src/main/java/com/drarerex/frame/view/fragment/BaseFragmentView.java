/*
 * Operations a fragment-backed view exposes beyond BaseView, covering back navigation, nesting,
 * return handling and menu visibility.
 */
package com.drarerex.frame.view.fragment;

import com.drarerex.frame.view.base.BaseView;

public interface BaseFragmentView extends BaseView {

    void activityBackPress();

    int initBackStackCountLimitOnBackPress();

    boolean isInsider();

    void onResumeOnReturn();

    void setMenuVisibility(boolean menuVisible);
}
