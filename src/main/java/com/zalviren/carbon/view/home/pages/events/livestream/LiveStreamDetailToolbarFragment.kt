/*
 * Shows one live stream of an event with a header and chat, Q&A and polling buttons. Builder hands
 * over the event and stream ids. onViewCreated asks the presenter to fetch the stream, and the
 * presenter calls back updateLiveStreamDetail, which stores it and wires the views. isFirst and
 * both ids survive recreation through willSaveVariables. If either id is missing, the screen shows
 * an error and navigates back.
 */
package com.zalviren.carbon.view.home.pages.events.livestream

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.LiveStream
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.zalviren.carbon.view.event.groupchat.GroupChatActivity
import com.zalviren.carbon.view.event.polling.PollingNestActivity
import com.zalviren.carbon.view.event.qanda.QANestActivity
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment
import com.bumptech.glide.request.RequestOptions
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.GlideProvider
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout

import javax.inject.Inject

class LiveStreamDetailToolbarFragment :
        BaseToolbarFragment<LiveStreamDetailToolbarView, LiveStreamDetailToolbarPresenter>(),
        LiveStreamDetailToolbarView {

    @BindView(R.id.ms_fl_live_stream_detail)
    lateinit var msflLiveStreamDetail: MultiStateFrameLayout
    @BindView(R.id.image_live_stream)
    lateinit var imageLiveStream: ImageView
    @BindView(R.id.title_live_stream)
    lateinit var titleLiveStream: TextView
    @BindView(R.id.text_button_qa)
    lateinit var textButtonQA: TextView
    @BindView(R.id.text_button_polling)
    lateinit var textButtonPolling: TextView
    @BindView(R.id.text_button_chat)
    lateinit var textButtonChat: TextView
    @BindView(R.id.view_btn_live_stream)
    lateinit var viewButtonLiveStream: View

    @Inject
    lateinit var presenterLiveStreamDetail: LiveStreamDetailToolbarPresenter
    @Inject
    lateinit var telemetry: CarbonTelemetryListener

    /**
     * Set only by Builder.build or restored by willSaveVariables. onViewCreated needs both this id
     * and liveStreamId to be non-null.
     */
    private var eventId: Long? = null
    private var liveStreamId: Long? = null
    /**
     * Sent to fetchLiveStream and then cleared. Only the first fetch of this instance sends true,
     * and a recreated fragment restores false.
     */
    private var isFirst = true
    /**
     * Null until updateLiveStreamDetail runs. It is not saved by willSaveVariables, so after
     * recreation the open methods show the generic error until the fetch returns.
     */
    private var liveStream: LiveStream? = null

    /**
     * Synchronized on the fragment, like openPolling and openQA. It checks isChatActive again on
     * the stored stream, so no chat opens if that flag is false.
     */
    @Synchronized
    private fun openChat() {
        if (liveStream == null) {
            showSnackbarError(ResourceHelper.getString(R.string.error_generic))
            return
        }
        liveStream?.let { liveStream ->
            if (liveStream.isChatActive)
                GroupChatActivity.Builder()
                        .componentId(liveStream.componentId)
                        .liveStreamId(liveStream.id)
                        .start(baseActivity)
        }
    }

    /**
     * Unlike openChat, it does not check isPollActive here. The listener is attached only when
     * that flag was true.
     */
    @Synchronized
    private fun openPolling() {
        if (liveStream == null) {
            showSnackbarError(ResourceHelper.getString(R.string.error_generic))
            return
        }
        liveStream?.let { liveStream ->
            PollingNestActivity.Builder()
                    .liveStreamId(liveStream.id)
                    .componentId(liveStream.componentId)
                    .start(baseActivity)
        }
    }

    @Synchronized
    private fun openQA() {
        if (liveStream == null) {
            showSnackbarError(ResourceHelper.getString(R.string.error_generic))
            return
        }
        liveStream?.let { liveStream ->
            QANestActivity.Builder()
                    .componentId(liveStream.componentId)
                    .liveStreamId(liveStream.id)
                    .start(baseActivity)
        }
    }

    override fun initDagger() {
        super.initDagger()
        // The presenter and telemetry fields are injected from EventLandingFragment's
        // subcomponent.
        EventLandingFragment.getEventLandingSubComponent().inject(this)
    }

    override fun initLayoutId(): Int {
        return R.layout.fragment_live_stream_detail
    }

    override fun initMultiStateLayout(): MultiStateFrameLayout? {
        return msflLiveStreamDetail
    }

    override fun initNavigationIconRes(): Int {
        return R.drawable.ic_arrow_back
    }

    override fun onNavigationClick() {
        super.onNavigationClick()
        // Closes through the activity's back handling. onViewCreated also uses this path when ids
        // are missing.
        activityBackPress()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (liveStreamId != null && eventId != null) {
            // For example, on first creation this passes true. After a view recreation or restore,
            // isFirst is false, so false is passed.
            presenter.fetchLiveStream(eventId!!, liveStreamId!!, isFirst)
            isFirst = false
        } else {
            showSnackbarError(R.string.please_try_again)
            onNavigationClick()
        }
    }

    override fun updateLiveStreamDetail(liveStream: LiveStream) {
        this.liveStream = liveStream
        // The old listener is removed first, so a refreshed stream without a component cannot open
        // a previous stream.
        viewButtonLiveStream.setOnClickListener(null)
        liveStream.component?.let { component ->
            titleLiveStream.text = component.name
            GlideProvider.loadImage(imageLiveStream.context, component.pictureUrl, imageLiveStream,
                    RequestOptions.placeholderOf(R.drawable.ic_placeholder_event_small))
            viewButtonLiveStream.setOnClickListener {
                // The lambda captures this call's liveStream, so the presenter opens the stream
                // from the latest update.
                presenter.openLiveStream(liveStream)
            }
        }

        // Each button is reset to hidden with no listener and shown only if its flag is true. For
        // example, a refresh that turns isChatActive off hides a chat button that was visible.
        textButtonChat.setOnClickListener(null)
        textButtonChat.visibility = View.GONE
        if (liveStream.isChatActive) {
            textButtonChat.setOnClickListener { openChat() }
            textButtonChat.visibility = View.VISIBLE
        }

        textButtonQA.setOnClickListener(null)
        textButtonQA.visibility = View.GONE
        if (liveStream.isQandAActive) {
            textButtonQA.setOnClickListener { openQA() }
            textButtonQA.visibility = View.VISIBLE
        }

        textButtonPolling.setOnClickListener(null)
        textButtonPolling.visibility = View.GONE
        if (liveStream.isPollActive) {
            textButtonPolling.setOnClickListener { openPolling() }
            textButtonPolling.visibility = View.VISIBLE
        }
    }

    override fun willSaveVariables(): MutableList<VariableHolder> {
        val list = super.willSaveVariables()
        // Adds isFirst and both ids to the base list. Each setter casts the restored value back,
        // Boolean for isFirst and Long? for the ids, so a value of another type would throw.
        list.add(VariableHolder(isFirst, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                isFirst = input as Boolean
            }
        }))
        list.add(VariableHolder(eventId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                eventId = input as Long?
            }
        }))
        list.add(VariableHolder(liveStreamId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                liveStreamId = input as Long?
            }
        }))
        return list
    }

    override fun initPresenter(): LiveStreamDetailToolbarPresenter {
        // Returns the injected presenter, so initDagger must run before the base class asks for
        // it.
        return presenterLiveStreamDetail
    }

    override fun initBaseView(): LiveStreamDetailToolbarView {
        return this
    }

    override fun isShowTitleEnabled(): Boolean {
        return false
    }

    /**
     * Keeps the ids until build. build copies them onto the fragment that CoreBuilder creates, as
     * fields rather than arguments.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, LiveStreamDetailToolbarFragment>() {

        private var eventId: Long? = null
        private var liveStreamId: Long? = null

        override fun initClass(): Class<LiveStreamDetailToolbarFragment> {
            return LiveStreamDetailToolbarFragment::class.java
        }

        fun eventId(eventId: Long?): Builder {
            this.eventId = eventId
            return this
        }

        fun liveStreamId(liveStreamId: Long?): Builder {
            this.liveStreamId = liveStreamId
            return this
        }

        override fun build(): LiveStreamDetailToolbarFragment {
            val fragment = super.build()

            // Both ids may be null here. onViewCreated then reports an error and navigates back
            // instead of fetching.
            fragment.liveStreamId = liveStreamId
            fragment.eventId = eventId

            return fragment
        }
    }
}
