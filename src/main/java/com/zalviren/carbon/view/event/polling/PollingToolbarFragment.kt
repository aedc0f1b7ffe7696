/*
 * Shows a list of polls and forwards votes from the adapter to the presenter. The ids come from
 * its Builder, and onViewCreated resolves the event id from the component id before asking the
 * presenter to load. The presenter answers through fillPollList, updatePoll and removePoll, which
 * swap new lists into the adapter rather than editing its current one.
 */
package com.zalviren.carbon.view.event.polling

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.Poll
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.view.event.polling.adapter.PollAdapter
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import javax.inject.Inject

class PollingToolbarFragment : BaseToolbarFragment<PollingToolbarView, PollingToolbarPresenter>(), PollingToolbarView {

    @BindView(R.id.msfl_polling)
    lateinit var msflPolling: MultiStateFrameLayout

    @BindView(R.id.recycler_polling)
    lateinit var recyclerPolling: RecyclerView

    /**
     * Filled in initDagger from EventLandingFragment's sub-component, which must exist when
     * initDagger runs, and returned by initPresenter.
     */
    @Inject
    lateinit var presenterPolling: PollingToolbarPresenter

    private var componentId: Long? = null
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null

    /**
     * The lambda reads presenter only when the adapter calls it, not when the adapter is created
     * along with the fragment.
     */
    private val adapter = PollAdapter { pollId, answerId -> presenter.vote(pollId, answerId) }

    override fun initDagger() {
        super.initDagger()
        EventLandingFragment.getEventLandingSubComponent().inject(this)
    }

    override fun initLayoutId(): Int = R.layout.fragment_polling_toolbar

    override fun initMultiStateLayout(): MultiStateFrameLayout = msflPolling

    override fun initNavigationIconRes(): Int = R.drawable.ic_arrow_back

    override fun initToolbarTitle(): String = ResourceHelper.getString(R.string.live_polling)

    override fun initPresenter(): PollingToolbarPresenter = presenterPolling

    override fun initBaseView(): PollingToolbarView = this

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerPolling.layoutManager = LinearLayoutManager(context)
        recyclerPolling.adapter = adapter
        // A local copy lets Kotlin smart-cast the mutable property to non-null below.
        val stepComponentId = componentId
        val eventId = stepComponentId?.let { ComponentHelper.getComponent(it)?.eventId }
        // For example, a component id of 12 whose component is unknown or has no eventId shows the
        // error and leaves without loading.
        if (stepComponentId == null || eventId == null) {
            showSnackbarError(R.string.please_try_again)
            onNavigationClick()
            return
        }
        presenter.initPollList(eventId, stepComponentId, sessionId, liveStreamId)
    }

    /**
     * The ids live only in fields; they are saved here and written back after recreation.
     */
    override fun willSaveVariables(): MutableList<VariableHolder> {
        val list = super.willSaveVariables()
        // Each holder pairs the current value with a setter that casts the restored value back to
        // Long.
        list.add(VariableHolder(componentId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                componentId = input as Long
            }
        }))
        list.add(VariableHolder(sessionId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                sessionId = input as Long
            }
        }))
        list.add(VariableHolder(liveStreamId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                liveStreamId = input as Long
            }
        }))
        return list
    }

    override fun fillPollList(polls: List<Poll>) {
        // Passes a fresh copy, so the adapter never holds the presenter's list.
        adapter.swapItems(ArrayList(polls))
        onContentState()
    }

    override fun updatePoll(poll: Poll) {
        val items = ArrayList(adapter.itemList)
        // Matches by id: with ids 3, 5 and 8, poll 5 replaces index 1, and a poll whose id is
        // absent is dropped, not added.
        val index = items.indexOfFirst { it.id == poll.id }
        if (index >= 0) {
            items[index] = poll
            adapter.swapItems(items)
        }
    }

    override fun removePoll(poll: Poll) {
        // Keeps every poll whose id differs; with no match, an equal list is swapped in.
        adapter.swapItems(ArrayList(adapter.itemList.filter { it.id != poll.id }))
    }

    override fun onNavigationClick() {
        super.onNavigationClick()
        // Passes on as a back press to the activity; the failure path in onViewCreated also leaves
        // the screen through here.
        activityBackPress()
    }

    class Builder : BaseFragment.CoreBuilder<Builder, PollingToolbarFragment>() {
        private var componentId: Long? = null
        private var sessionId: Long? = null
        private var liveStreamId: Long? = null

        fun componentId(componentId: Long?) = apply { this.componentId = componentId }

        fun sessionId(sessionId: Long?) = apply { this.sessionId = sessionId }

        fun liveStreamId(liveStreamId: Long?) = apply { this.liveStreamId = liveStreamId }

        override fun initClass(): Class<PollingToolbarFragment> = PollingToolbarFragment::class.java

        /**
         * The ids go straight into the new fragment's fields after super.build, not into its
         * arguments.
         */
        override fun build(): PollingToolbarFragment {
            val fragment = super.build()
            fragment.componentId = componentId
            fragment.sessionId = sessionId
            fragment.liveStreamId = liveStreamId
            return fragment
        }
    }
}
