/*
 * Toolbar screen for live Q&A that hosts the question list fragment in its frame. The builder
 * copies the optional component, session and live-stream ids onto the new fragment instance.
 * onViewCreated passes them on to the list fragment, together with the event id looked up from the
 * component. The back arrow returns through the activity's back handling.
 */
package com.zalviren.carbon.view.event.qanda

import android.os.Bundle
import android.view.View
import com.zalviren.carbon.R
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView
import com.drarerex.frame.view.fragment.toolbar.SimpleToolbarFragment

class QAToolbarFragment :
        SimpleToolbarFragment<BaseToolbarFragmentView, BaseToolbarFragmentPresenter<BaseToolbarFragmentView>>(),
        BaseToolbarFragmentView {

    /**
     * These are written by Builder.build right after the instance is made, and are read only when
     * the list fragment is first created.
     */
    private var componentId: Long? = null
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null

    override fun initLayoutId(): Int = R.layout.fragment_q_a_toolbar

    override fun initNavigationIconRes(): Int = R.drawable.ic_arrow_back

    override fun initToolbarTitle(): String = ResourceHelper.getString(R.string.live_q_a)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the list fragment restored by the fragment manager is kept, rather than
        // replaced by a fresh one.
        if (savedInstanceState == null) {
            replaceFragment(R.id.frame_q_a_list, QAListFragment.Builder()
                    .eventId(componentId?.let { ComponentHelper.getComponent(it)?.eventId })
                    .componentId(componentId)
                    .sessionId(sessionId)
                    .liveStreamId(liveStreamId)
                    .build())
        }
    }

    override fun onNavigationClick() {
        super.onNavigationClick()
        activityBackPress()
    }

    class Builder : BaseFragment.CoreBuilder<Builder, QAToolbarFragment>() {
        private var componentId: Long? = null
        private var sessionId: Long? = null
        private var liveStreamId: Long? = null

        fun componentId(componentId: Long?) = apply { this.componentId = componentId }

        fun sessionId(sessionId: Long?) = apply { this.sessionId = sessionId }

        fun liveStreamId(liveStreamId: Long?) = apply { this.liveStreamId = liveStreamId }

        override fun initClass(): Class<QAToolbarFragment> = QAToolbarFragment::class.java

        /**
         * super.build creates the instance, and the ids are then copied onto that same object.
         */
        override fun build(): QAToolbarFragment {
            val fragment = super.build()
            fragment.componentId = componentId
            fragment.sessionId = sessionId
            fragment.liveStreamId = liveStreamId
            return fragment
        }
    }
}
