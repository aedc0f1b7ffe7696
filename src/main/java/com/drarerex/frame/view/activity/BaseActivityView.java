/*
 * Lets a presenter reach the activity that shows its view.
 */
package com.drarerex.frame.view.activity;

import com.drarerex.frame.view.base.BaseView;

public interface BaseActivityView extends BaseView {

    BaseActivity getSelfActivity();
}
