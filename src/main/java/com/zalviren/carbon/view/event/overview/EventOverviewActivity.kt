/*
 * The event id and community flag go from the Builder into Intent extras, are read back in
 * initExtras and are then passed to the fragment's builder. Missing extras fall back to -1 and
 * false.
 */
package com.zalviren.carbon.view.event.overview

import android.content.Intent
import android.os.Bundle
import com.zalviren.carbon.R
import com.zalviren.carbon.view.home.pages.events.overview.EventOverviewFragment
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.activity.BaseActivityPresenter
import com.drarerex.frame.view.activity.BaseActivityView
import com.drarerex.frame.view.activity.SimpleActivity

/**
 * Hosts an EventOverviewFragment for the event id the Builder puts on the launching Intent.
 */
class EventOverviewActivity : SimpleActivity<BaseActivityView, BaseActivityPresenter<BaseActivityView>>() {

    private var eventId: Long = -1
    private var isCommunity: Boolean = false

    override fun initLayoutId(): Int = R.layout.activity_event_overview

    /**
     * Reads the same keys that addExtras writes; a key spelled differently on either side quietly
     * yields the default.
     */
    override fun initExtras(extras: Bundle) {
        super.initExtras(extras)
        eventId = extras.getLong("eventId", -1)
        isCommunity = extras.getBoolean("isCommunity", false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // After recreation the fragment manager already holds the fragment, so it is built only
        // when there is no saved state.
        if (savedInstanceState == null) {
            replaceFragment(R.id.frame_event_overview_outer, EventOverviewFragment.Builder()
                    .eventId(eventId)
                    .isCommunity(isCommunity)
                    .build())
        }
    }

    class Builder : BaseActivity.CoreBuilder<Builder, EventOverviewActivity>() {

        private var eventId: Long = -1
        private var isCommunity: Boolean = false

        override fun initClass(): Class<EventOverviewActivity> = EventOverviewActivity::class.java

        /**
         * Adds these extras on top of whatever the base builder puts in the Intent.
         */
        override fun addExtras(intent: Intent): Intent = super.addExtras(intent).apply {
            putExtra("eventId", eventId)
            putExtra("isCommunity", isCommunity)
        }

        fun eventId(eventId: Long) = apply { this.eventId = eventId }

        fun isCommunity(isCommunity: Boolean) = apply { this.isCommunity = isCommunity }
    }
}
