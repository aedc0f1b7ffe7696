/*
 * View contract for toolbar activities; adds nothing to BaseActivityView.
 */
package com.drarerex.frame.view.activity.toolbar;

import com.drarerex.frame.view.activity.BaseActivityView;

public interface BaseToolbarActivityView extends BaseActivityView {
}
