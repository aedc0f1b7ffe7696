/*
 * View contract for the location page: it fills the result list and runs a Runnable on the main
 * thread.
 */
package com.zalviren.carbon.view.home.pages.shake.location;

import com.zalviren.carbon.model.base.ShakerResultItem;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

import java.util.List;

public interface LocationView extends BaseToolbarFragmentView {

    void fillShakerResultList(List<ShakerResultItem> items);

    void runOnMainThread(Runnable runnable);
}
