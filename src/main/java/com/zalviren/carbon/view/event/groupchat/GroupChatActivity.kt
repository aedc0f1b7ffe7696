/*
 * Hosts the group chat screen as an activity whose only work is passing ids through to
 * GroupChatToolbarFragment. Callers build the launch Intent with the nested Builder, which writes
 * each id as an extra. initExtras reads the extras back into the nullable fields, and
 * onActivityCreated hands those fields to the fragment. willSaveVariables registers setters so
 * that three of the ids can later be written back into their fields.
 */
package com.zalviren.carbon.view.event.groupchat

import android.content.Intent
import android.os.Bundle
import com.zalviren.carbon.R
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.activity.BaseActivity
import com.drarerex.frame.view.activity.BaseActivityPresenter
import com.drarerex.frame.view.activity.BaseActivityView
import com.drarerex.frame.view.activity.SimpleActivity

class GroupChatActivity : SimpleActivity<BaseActivityView, BaseActivityPresenter<BaseActivityView>>() {

    /**
     * Null until initExtras assigns it; while it stays null, onActivityCreated shows the generic
     * error toast and finishes instead of adding the chat fragment.
     */
    private var componentId: Long? = null
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null
    private var itemId: Long? = null
    private var videoRoomId: Long? = null
    private var videoRoomName: String? = null

    override fun initLayoutId(): Int {
        return R.layout.activity_group_chat
    }

    override fun initExtras(extras: Bundle) {
        super.initExtras(extras)
        // getLong yields a primitive, so each field is non-null from here on; a missing key or a
        // null extra reads as -1, e.g. a Builder given only componentId(5) produces sessionId =
        // -1.
        componentId = extras.getLong("componentId", -1)
        sessionId = extras.getLong("sessionId", -1)
        liveStreamId = extras.getLong("liveStreamId", -1)
        itemId = extras.getLong("itemId", -1)
        videoRoomId = extras.getLong("videoRoomId", -1)
        // An absent or null name likewise becomes the string "-1" rather than null.
        videoRoomName = extras.getString("videoRoomName", "-1")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Ids other than componentId pass to the fragment unchecked, so -1 defaults reach it as
        // ordinary values.
        componentId?.let {
            replaceFragment(R.id.frameGroupChat, GroupChatToolbarFragment.Builder()
                    .eventLandingSubComponent(EventLandingFragment.getEventLandingSubComponent())
                    .componentId(it).sessionId(sessionId).liveStreamId(liveStreamId).itemId(itemId)
                    .videoRoomId(videoRoomId)
                    .videoRoomName(videoRoomName)
                    .build())
        } ?: run {
            showToast(R.string.error_generic)
            finishActivity()
        }
    }

    /**
     * Adds holders for componentId, sessionId and liveStreamId to the base list; each setter casts
     * the value it receives back to Long and writes it to its field, so that value must be a Long.
     * itemId, videoRoomId and videoRoomName get no holder here.
     */
    override fun willSaveVariables(): MutableList<VariableHolder> {
        val list = super.willSaveVariables()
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

    class Builder : BaseActivity.CoreBuilder<Builder, GroupChatActivity>() {

        private var componentId: Long? = null
        private var sessionId: Long? = null
        private var liveStreamId: Long? = null
        private var itemId: Long? = null
        private var videoRoomId: Long? = null
        private var videoRoomName: String? = null

        override fun initClass(): Class<GroupChatActivity> {
            return GroupChatActivity::class.java
        }

        /**
         * The values go in boxed and nullable, so an id whose setter was never called is written
         * as a null extra.
         */
        override fun addExtras(extras: Intent): Intent {
            return super.addExtras(extras).apply {
                putExtra("componentId", componentId)
                putExtra("sessionId", sessionId)
                putExtra("liveStreamId", liveStreamId)
                putExtra("itemId", itemId)
                putExtra("videoRoomId", videoRoomId)
                putExtra("videoRoomName", videoRoomName)
            }
        }

        fun componentId(componentId: Long) = apply {
            this.componentId = componentId
        }

        fun sessionId(sessionId: Long) = apply {
            this.sessionId = sessionId
        }

        fun liveStreamId(liveStreamId: Long) = apply {
            this.liveStreamId = liveStreamId
        }

        fun itemId(itemId: Long) = apply {
            this.itemId = itemId
        }

        fun videoRoomId(videoRoomId: Long) = apply {
            this.videoRoomId = videoRoomId
        }

        fun videoRoomName(videoRoomName: String) = apply {
            this.videoRoomName = videoRoomName
        }

    }

}
