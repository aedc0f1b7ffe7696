/*
 * Shows activity_learn_more and puts a LearnMoreToolbarFragment into frameLearnMore; the Builder
 * only names the class to start.
 */
package com.zalviren.carbon.view.event.learnmore

import android.os.Bundle
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.events.preview.EventsModule
import com.zalviren.carbon.view.home.HomeActivity
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.activity.BaseActivityPresenter
import com.drarerex.frame.view.activity.BaseActivityView
import com.drarerex.frame.view.activity.SimpleActivity

class LearnMoreActivity : SimpleActivity<BaseActivityView, BaseActivityPresenter<BaseActivityView>>() {

    override fun initLayoutId(): Int {
        return R.layout.activity_learn_more
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs on every onActivityCreated, with or without saved state. Each run makes a fresh
        // events sub-component from the component returned by HomeActivity's static getter.
        replaceFragment(R.id.frameLearnMore, LearnMoreToolbarFragment.Builder()
                .eventsSubComponent(HomeActivity.getHomeControllerComponent().createEventsSubComponent(EventsModule()))
                .build())
    }

    /**
     * Adds no extras of its own, so the screen takes no input.
     */
    class Builder : BaseActivity.CoreBuilder<Builder, LearnMoreActivity>() {

        override fun initClass(): Class<LearnMoreActivity> {
            return LearnMoreActivity::class.java
        }
    }
}
