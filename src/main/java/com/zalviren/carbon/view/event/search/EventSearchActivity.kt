/*
 * Runs event search. It reads a community flag from its extras and, on first creation, places a
 * search fragment built with that flag in the outer frame. Voice search results that arrive
 * through a new intent are forwarded on the event bus. The builder writes the community flag into
 * the launch intent.
 */
package com.zalviren.carbon.view.event.search

import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import com.zalviren.carbon.R
import com.zalviren.carbon.model.event.SearchQueryByVoiceEvent
import com.zalviren.carbon.view.home.pages.events.search.SearchFragment
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.activity.BaseActivityPresenter
import com.drarerex.frame.view.activity.BaseActivityView
import com.drarerex.frame.view.activity.SimpleActivity
import com.drarerex.frame.view.base.BasePresenterImpl

/**
 * Hosts the event search; overviews opened from it stack in the same outer frame.
 */
class EventSearchActivity : SimpleActivity<BaseActivityView, BaseActivityPresenter<BaseActivityView>>() {

    /**
     * Stays false when the extra is absent.
     */
    private var hasCommunity: Boolean = false

    override fun initLayoutId(): Int = R.layout.activity_event_search

    override fun initExtras(extras: Bundle) {
        super.initExtras(extras)
        // This key must match the one Builder.addExtras writes.
        hasCommunity = extras.getBoolean("hasCommunity", false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // After recreation the restored search fragment stays where it is.
        if (savedInstanceState == null) {
            replaceFragment(R.id.frame_search_outer, SearchFragment.Builder()
                    .hasCommunity(hasCommunity)
                    .build())
        }
    }

    /**
     * Only the first result is posted, which is the best match the recognizer returned. An empty
     * result list posts null, and an intent without results posts nothing.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The search view's voice button comes back here as a search intent with the spoken results.
        intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.let { results ->
            BasePresenterImpl.getEventBusManager().post(SearchQueryByVoiceEvent(results.firstOrNull()))
        }
    }

    class Builder : BaseActivity.CoreBuilder<Builder, EventSearchActivity>() {

        private var hasCommunity: Boolean = false

        override fun initClass(): Class<EventSearchActivity> = EventSearchActivity::class.java

        override fun addExtras(intent: Intent): Intent = super.addExtras(intent).apply {
            putExtra("hasCommunity", hasCommunity)
        }

        /**
         * Written into the intent by addExtras and read back by initExtras in the started
         * activity.
         */
        fun hasCommunity(hasCommunity: Boolean) = apply { this.hasCommunity = hasCommunity }
    }
}
