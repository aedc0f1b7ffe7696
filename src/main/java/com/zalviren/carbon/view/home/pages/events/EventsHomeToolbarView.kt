/*
 * Declares the events home screen callbacks: refreshing community-dependent text, the no-data
 * state, opening an event and placing the three child lists.
 */
package com.zalviren.carbon.view.home.pages.events

import com.zalviren.carbon.model.entity.Event
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView

interface EventsHomeToolbarView : BaseToolbarFragmentView {
    fun updateViews(hasCommunity: Boolean)
    fun onNoDataState()
    fun openEventOverview(event: Event)
    fun initCommunitiesList()
    fun initCurrentAndUpcomingEventsList()
    fun initPastEventsList()
}
