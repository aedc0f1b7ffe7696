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
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import javax.inject.Inject

private const val ARG_COMPONENT_ID = "arg_component_id"
private const val ARG_SESSION_ID = "arg_session_id"
private const val ARG_LIVE_STREAM_ID = "arg_live_stream_id"

private fun Bundle?.getLongOrNull(key: String): Long? = this?.takeIf { it.containsKey(key) }?.getLong(key)

class PollingToolbarFragment : BaseToolbarFragment<PollingToolbarView, PollingToolbarPresenter>(), PollingToolbarView {

    @BindView(R.id.msfl_polling)
    lateinit var msflPolling: MultiStateFrameLayout

    @BindView(R.id.recycler_polling)
    lateinit var recyclerPolling: RecyclerView

    @Inject
    lateinit var presenterPolling: PollingToolbarPresenter

    private var componentId: Long? = null
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null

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
        componentId = arguments.getLongOrNull(ARG_COMPONENT_ID)
        sessionId = arguments.getLongOrNull(ARG_SESSION_ID)
        liveStreamId = arguments.getLongOrNull(ARG_LIVE_STREAM_ID)
        val stepComponentId = componentId
        val eventId = stepComponentId?.let { ComponentHelper.getComponent(it)?.eventId }
        if (stepComponentId == null || eventId == null) {
            showSnackbarError(R.string.please_try_again)
            onNavigationClick()
            return
        }
        presenter.initPollList(eventId, stepComponentId, sessionId, liveStreamId)
    }

    override fun fillPollList(polls: List<Poll>) {
        adapter.swapItems(ArrayList(polls))
        onContentState()
    }

    override fun updatePoll(poll: Poll) {
        val items = ArrayList(adapter.itemList)
        val index = items.indexOfFirst { it.id == poll.id }
        if (index >= 0) {
            items[index] = poll
            adapter.swapItems(items)
        }
    }

    override fun removePoll(poll: Poll) {
        adapter.swapItems(ArrayList(adapter.itemList.filter { it.id != poll.id }))
    }

    override fun onNavigationClick() {
        super.onNavigationClick()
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

        override fun build(): PollingToolbarFragment {
            val fragment = super.build()
            val args = fragment.arguments ?: Bundle()
            componentId?.let { args.putLong(ARG_COMPONENT_ID, it) }
            sessionId?.let { args.putLong(ARG_SESSION_ID, it) }
            liveStreamId?.let { args.putLong(ARG_LIVE_STREAM_ID, it) }
            fragment.arguments = args
            return fragment
        }
    }
}
