package com.drarerex.frame.view.activity.nest;

import com.drarerex.frame.view.activity.toolbar.BaseToolbarActivityView;

/**
 * Extend this interface for nest all of activities
 */
public interface NestActivityView extends BaseToolbarActivityView {
}
