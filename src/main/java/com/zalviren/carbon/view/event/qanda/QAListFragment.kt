/*
 * Shows the questions of one event component in a list and lets the user post a new question from
 * a message input, which can be marked anonymous. Dagger injects the presenter from a
 * sub-component that is built on first use. The fragment gives the base list class its recycler,
 * adapter and multi-state layout. Once the view exists, it checks the ids and then starts the
 * presenter with initQaList. The presenter then drives the screen through the view interface, and
 * willSaveVariables pairs each id with a setter that writes the value back.
 */
package com.zalviren.carbon.view.event.qanda

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.events.qa.QAModule
import com.zalviren.carbon.dagger.controller.home.events.qa.QASubComponent
import com.zalviren.carbon.model.entity.Question
import com.zalviren.carbon.view.event.qanda.adapter.QAListAdapter
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.utils.NetworkUtil
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.list.BaseListFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import com.stfalcon.chatkit.messages.MessageInput
import javax.inject.Inject

class QAListFragment : BaseListFragment<Question, RecyclerView, QAListAdapter, QAListFragmentView, QAListFragmentPresenter>(), QAListFragmentView {

    private var qaSubComponent: QASubComponent? = null

    /**
     * Synchronized so that two callers cannot each build a sub-component. It is built once per
     * fragment, on the first call, from the event landing sub-component with a new QAModule.
     */
    @Synchronized
    private fun getQaSubComponent(): QASubComponent {
        if (qaSubComponent == null) {
            qaSubComponent = EventLandingFragment.getEventLandingSubComponent().createQASubComponent(QAModule())
        }
        return qaSubComponent!!
    }

    @BindView(R.id.viewAnonymousCheck) internal lateinit var viewAnonymousCheck: View
    @BindView(R.id.switchAnonymous) internal lateinit var switchAnonymous: SwitchCompat

    @BindView(R.id.recyclerQAList) internal lateinit var recyclerQAList: RecyclerView
    @BindView(R.id.msflQAList) internal lateinit var msflQAList: MultiStateFrameLayout

    @BindView(R.id.messageInput) internal lateinit var messageInput: MessageInput

    /**
     * Set by getQaSubComponent().inject in initDagger, and initPresenter returns it, so injection
     * must run before the presenter is read or the lateinit access throws.
     */
    @Inject internal lateinit var presenterQA: QAListFragmentPresenter

    // eventId and componentId are required; onViewCreated leaves the screen without them
    private var componentId: Long? = null
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null
    private var eventId: Long? = null

    override fun initLayoutId() = R.layout.fragment_q_a_list

    override fun initPresenter() = presenterQA
    override fun initBaseView() = this

    override fun initRecyclerView() = recyclerQAList
    override fun initRecyclerAdapter() = QAListAdapter()
    override fun initItemAnimator(): RecyclerView.ItemAnimator? = null
    override fun initItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun initMultiStateLayout() = msflQAList

    override fun initEndlessScrollListener() = getSimpleEndlessScrollListener()

    override fun initDagger() {
        super.initDagger()

        getQaSubComponent().inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both required ids must be positive. For example, an eventId of 0 or a null componentId
        // shows the error snackbar and goes back, before the input listener is attached or the
        // list is loaded.
        if (eventId == null || eventId!! <= 0 || componentId == null || componentId!! <= 0) {
            showSnackbarError(R.string.please_try_again)
            baseActivity.onBackPressed()
            return
        }

        // The lambda's Boolean result goes back to MessageInput as the submit result. Offline, it
        // is false after the no-connection snackbar; online, it is whatever askQuestion returns.
        messageInput.setInputListener {
            // The anonymous flag is the switch state only while the anonymous row is visible; if
            // the row is hidden, false is sent whatever the switch shows.
            if (NetworkUtil.isConnected()) {
                (presenter as QAListFragmentPresenter).askQuestion(it.toString(), if (viewAnonymousCheck.visibility == View.VISIBLE) switchAnonymous.isChecked else false)
            } else {
                showSnackbarError(R.string.error_no_connection)
                false
            }
        }

        // Only eventId and componentId are forced non-null, and the check above guarantees both;
        // sessionId and liveStreamId may still be null.
        presenter.initQaList(eventId!!, componentId!!, sessionId, liveStreamId)
    }

    override fun onDestroy() {
        // The presenter is cleared before the base class tears the fragment down.
        presenter.clear()
        super.onDestroy()
    }

    override fun onRetry() {
        super.onRetry()

        // After the base retry handling, the presenter reloads the list from the start.
        presenter.refresh()
    }

    override fun scrollToFirstItem() {
        scrollToTop()
    }

    /**
     * True when the first fully visible position is 0 or -1, where -1 means no item is fully
     * shown, for example on an empty list. Any layout manager other than LinearLayoutManager gives
     * false.
     */
    @Synchronized
    override fun isFirstItemCompletelyVisible() =
            if (listRv.layoutManager is LinearLayoutManager) {
                val llm = listRv.layoutManager as LinearLayoutManager
                llm.findFirstCompletelyVisibleItemPosition() < 1
            } else
                false

    /**
     * Returns a new ArrayList, so adding or removing items in it leaves the adapter's list
     * unchanged; the Question objects themselves are shared.
     */
    override fun getItemList(): ArrayList<Question> = ArrayList((listadapter as QAListAdapter).itemList)

    override fun updateAnonymousViewVisibility(isVisible: Boolean) {
        viewAnonymousCheck.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun fillBackMessageInput(questionText: String) {
        // Replaces whatever text the input field currently holds.
        messageInput.inputEditText.setText(questionText)
    }

    /**
     * Each holder pairs an id's current value with a setter that casts the restored value to Long
     * and writes it back into the field.
     */
    override fun willSaveVariables(): MutableList<VariableHolder> {
        val variableHolderList = super.willSaveVariables()

        variableHolderList.add(VariableHolder(eventId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                eventId = input as Long
            }
        }))
        variableHolderList.add(VariableHolder(componentId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                componentId = input as Long
            }
        }))
        variableHolderList.add(VariableHolder(sessionId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                sessionId = input as Long
            }
        }))
        variableHolderList.add(VariableHolder(liveStreamId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                liveStreamId = input as Long
            }
        }))

        return variableHolderList
    }

    /**
     * Turns off the animation and sets insider before the base build, then copies the ids onto the
     * new fragment. The ids are not checked here; onViewCreated rejects missing or non-positive
     * required ids.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, QAListFragment>() {

        private var componentId: Long? = null
        private var eventId: Long? = null
        private var sessionId: Long? = null
        private var liveStreamId: Long? = null

        override fun initClass() = QAListFragment::class.java

        override fun build(): QAListFragment {
            isAnimationActive(false)

            isInsider(true)

            val fragment = super.build()

            fragment.componentId = componentId
            fragment.liveStreamId = liveStreamId
            fragment.sessionId = sessionId
            fragment.eventId = eventId

            return fragment
        }

        /**
         * The let receiver is this Builder, so calls chain, for example
         * Builder().eventId(5).componentId(7).build().
         */
        fun componentId(componentId: Long?) = let {
            this.componentId = componentId
            it
        }

        fun eventId(eventId: Long?) = let {
            this.eventId = eventId
            it
        }

        fun sessionId(sessionId: Long?) = let {
            this.sessionId = sessionId
            it
        }

        fun liveStreamId(liveStreamId: Long?) = let {
            this.liveStreamId = liveStreamId
            it
        }
    }
}
