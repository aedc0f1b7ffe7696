/*
 * Opens the polling screen through NestActivity: the Builder collects the component, session and
 * live stream ids and turns them into a PollingToolbarFragment.
 */
package com.zalviren.carbon.view.event.polling

import android.content.Context
import com.drarerex.frame.view.activity.nest.NestActivity

class PollingNestActivity : NestActivity() {

    class Builder : NestActivity.Builder() {
        private var componentId: Long? = null
        private var sessionId: Long? = null
        private var liveStreamId: Long? = null

        fun componentId(componentId: Long?) = apply { this.componentId = componentId }

        fun sessionId(sessionId: Long?) = apply { this.sessionId = sessionId }

        fun liveStreamId(liveStreamId: Long?) = apply { this.liveStreamId = liveStreamId }

        /**
         * The fragment is set before super.start is called, and ids that were never given stay
         * null and pass through as null.
         */
        override fun start(context: Context) {
            setFragment(PollingToolbarFragment.Builder()
                    .componentId(componentId)
                    .sessionId(sessionId)
                    .liveStreamId(liveStreamId)
                    .build())
            super.start(context)
        }
    }
}
