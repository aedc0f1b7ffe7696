/*
 * Events home presenter contract, adding a way to reload events and communities.
 */
package com.zalviren.carbon.view.home.pages.events

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter

interface EventsHomeToolbarPresenter : BaseToolbarFragmentPresenter<EventsHomeToolbarView> {
    fun getEventsAndCommunities()
}
