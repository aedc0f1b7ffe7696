/*
 * The presenter side of the landing: the fragment starts loading with executeEvent and forwards
 * every component click to openComponent.
 */
package com.zalviren.carbon.view.home.pages.events.landing;

import com.zalviren.carbon.model.entity.Component;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface EventLandingPresenter extends BaseToolbarFragmentPresenter<EventLandingView> {
    void executeEvent(long eventId);

    void openComponent(Component component);
}
