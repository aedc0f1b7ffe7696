/*
 * Shows a group chat for one event component in a toolbar fragment, linking a message list, a text
 * input and a scroll-to-bottom button to a presenter. The Builder sets the ids and the event
 * landing subcomponent on a new instance, and initDagger later derives the chat subcomponent from
 * it to inject the presenter. onViewCreated checks the ids, attaches the list listeners and calls
 * initChat. The presenter then pushes results back through addItems, updateItems and
 * deleteItemsWithId, which all change the one shared adapter on the UI thread. Scrolling to the
 * top asks for older messages, and the button shows only while the newest message is off screen.
 */
package com.zalviren.carbon.view.event.groupchat

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.R2
import com.zalviren.carbon.dagger.controller.home.events.groupchat.GroupChatModule
import com.zalviren.carbon.dagger.controller.home.events.groupchat.GroupChatSubComponent
import com.zalviren.carbon.dagger.controller.home.events.landing.EventLandingSubComponent
import com.zalviren.carbon.model.entity.GroupChatMessage
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.view.event.groupchat.adapter.GroupChatAdapter
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.drarerex.frame.extension.makeHidden
import com.drarerex.frame.extension.makeVisible
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.utils.KeyboardUtils
import com.drarerex.frame.provider.utils.NetworkUtil
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import com.stfalcon.chatkit.messages.CountedMessageInput
import com.stfalcon.chatkit.view.ChatKitEditText
import javax.inject.Inject

class GroupChatToolbarFragment : BaseToolbarFragment<GroupChatView, GroupChatPresenter>(), GroupChatView {
    /************************************************************************************************
     * Widgets
     */
    @Inject
    lateinit var presenterGroupChat: GroupChatPresenter

    /*************************************************************************************************
     * Dagger
     */
    private var eventLandingSubComponent: EventLandingSubComponent? = null
    private var groupChatSubComponent: GroupChatSubComponent? = null

    /**
     * Uses the subcomponent the Builder passed in, falling back to the static one from
     * EventLandingFragment; the !! means that fallback must not return null.
     */
    private fun getEventLandingSubComponent(): EventLandingSubComponent {
        if (eventLandingSubComponent == null) {
            eventLandingSubComponent = EventLandingFragment.getEventLandingSubComponent()
        }
        return eventLandingSubComponent!!
    }

    /**
     * Built at most once per fragment instance, from the event landing subcomponent and a fresh
     * GroupChatModule; later calls return the cached one.
     */
    private fun getGroupChatSubComponent(): GroupChatSubComponent {
        if (groupChatSubComponent == null) {
            groupChatSubComponent = getEventLandingSubComponent().createGroupChatSubComponent(GroupChatModule())
        }
        return groupChatSubComponent!!
    }

    override fun initDagger() {
        super.initDagger()
        // Fills presenterGroupChat, which initPresenter returns; reading that lateinit property
        // before this injection throws.
        getGroupChatSubComponent().inject(this)
    }

    /************************************************************************************************
     * Fields
     */
    private var eventId: Long? = null
    /**
     * These ids are set by Builder.build before the fragment is attached; eventId and componentId
     * must be positive or onViewCreated closes the screen.
     */
    private var componentId: Long? = null
    private var sessionId: Long? = null
    private var liveStreamId: Long? = null
    private var itemId: Long? = null
    private var videoRoomId: Long? = null
    private var videoRoomName: String? = null
    /**
     * Created with the fragment rather than the view, so its list outlives a view teardown; every
     * list change in this class goes through it.
     */
    private val adapter = GroupChatAdapter()
    /**
     * Stays null until onViewCreated passes its id check; isLastItemCompletelyVisible and
     * scrollToBottom treat null as no list.
     */
    private var layoutManager: LinearLayoutManager? = null

    @BindView(R2.id.message_input)
    lateinit var messageInput: ChatKitEditText

    @BindView(5433)
    lateinit var multiStateFrameLayoutGroupChat: MultiStateFrameLayout

    /*********************************************************************************************
     * Life Cycle
     */
    override fun initLayoutId(): Int {
        return R.layout.fragment_group_chat
    }

    override fun initMultiStateLayout(): MultiStateFrameLayout? {
        return multiStateFrameLayoutGroupChat
    }

    override fun initNavigationIconRes(): Int {
        // Back arrow when hosted by GroupChatActivity, close icon under any other activity.
        return if (baseActivity is GroupChatActivity) R.drawable.ic_arrow_back else R.drawable.ic_close
    }

    override fun initPresenter(): GroupChatPresenter? {
        return presenterGroupChat
    }

    override fun initBaseView(): GroupChatView? {
        return this
    }

    override fun initToolbarTitle(): String {
        return ResourceHelper.getString(R.string.amazon_player_chat)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Copied into locals so the null checks smart-cast them, and the listeners below capture
        // these non-null values rather than the mutable fields.
        val stepEventId = eventId
        val stepComponentId = componentId
        // Null or non-positive ids show a generic error and close the screen before any list setup
        // or chat start, so nothing below runs.
        if (stepEventId == null || stepEventId <= 0 || stepComponentId == null || stepComponentId <= 0) {
            showToast(R.string.error_generic)
            onNavigationClick()
            return
        }
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.recyclerGroupChat)!!.adapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerGroupChat)!!.layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.recyclerGroupChat)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.log(TAG, "onScrollStateChanged() called with: recyclerView = $recyclerView, newState = $newState")
                // State 0 is the idle state, so the button is recomputed only once scrolling
                // settles, not on every frame.
                if (newState == 0) {
                    refreshBottomScrollButtonState()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Negative dy means the list moved toward older messages. When position 0 is fully
                // visible, the first message's createdAt is the cursor for loadMore; this can fire
                // on several scroll events while position 0 stays in view.
                if (dy < 0) {
                    val firstCompletelyVisibleItemPosition = layoutManager?.findFirstCompletelyVisibleItemPosition()
                    if (firstCompletelyVisibleItemPosition != null && firstCompletelyVisibleItemPosition == 0) {
                        // Reached only when position 0 is fully visible, so the list holds at
                        // least one entry here.
                        val createdAt = adapter.itemList!![0].createdAt
                        presenterGroupChat.loadMore(stepEventId, stepComponentId, createdAt)
                    }
                }
            }
        })
        messageInput.setUserTouchListener { event: MotionEvent ->
            Logger.log(TAG, "onUserTouch: event: $event isFocused: ${messageInput.isFocused}")
            val eventAction = event.actionMasked
            // On a finger down in the input, the list is scrolled to its end again after 300 ms,
            // but only if it was already showing the last message. With 10 items, itemCount here
            // is 9, so this runs only when position 9 is fully visible.
            if (eventAction == MotionEvent.ACTION_DOWN || eventAction == MotionEvent.ACTION_POINTER_DOWN) {
                val lastItemIndex = layoutManager?.findLastCompletelyVisibleItemPosition()
                // Holds the last index, not the count.
                val itemCount = adapter.itemCount - 1
                Logger.log(TAG, "onUserTouch: lastItemIndex: $lastItemIndex lastItemIndex: $itemCount")
                if (lastItemIndex != null && lastItemIndex == itemCount) {
                    view.findViewById<RecyclerView>(R.id.recyclerGroupChat)!!.postDelayed({
                        // An exception from the delayed scroll is logged rather than thrown.
                        try {
                            view.findViewById<RecyclerView>(R.id.recyclerGroupChat)!!.scrollToPosition(adapter.itemCount - 1)
                        } catch (ex: Exception) {
                            Log.e(TAG, "onUserTouch: push recycler up", ex)
                        }
                    }, 300)
                }
            }
        }
        view.findViewById<FloatingActionButton>(R.id.fabScrollBottom)!!.setOnClickListener { scrollToBottom() }
        // The listener returns the presenter's sendMessage result when connected; when offline it
        // shows a snackbar and returns false.
        view.findViewById<CountedMessageInput>(R.id.message)!!
                .setInputListener { input: CharSequence ->
                    if (NetworkUtil.isConnected()) {
                        (presenter as GroupChatPresenter)
                                .sendMessage(input.toString(), stepEventId, stepComponentId)
                    } else {
                        showSnackbarError(R.string.error_no_connection)
                        false
                    }
                }
        // Passes the checked ids plus the optional session, stream, item and video room values;
        // results come back later through the view methods below.
        presenter!!.initChat(stepEventId, stepComponentId, sessionId, liveStreamId, itemId, videoRoomId, videoRoomName)
    }

    override fun onDestroyView() {
        // Hides the keyboard before the base class tears the view down.
        KeyboardUtils.hideKeyboard(baseActivity)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Called in onDestroy rather than onDestroyView, so the presenter is cleared only when the
        // fragment itself goes away, not on each view teardown.
        presenter?.clear()
        super.onDestroy()
    }

    /*****************************************************************************************************
     * Helpers
     */
    private fun refreshBottomScrollButtonState(forceHide: Boolean = false) {
        // The button shows only when the last item is not fully visible and forceHide is false.
        // scrollToBottom passes true because the list is being moved to the end. view!! means this
        // must run while the view exists.
        val lastItemCompletelyVisible = isLastItemCompletelyVisible()
        val fabScrollBottom: FloatingActionButton = view!!.findViewById(R.id.fabScrollBottom)!!
        if (!lastItemCompletelyVisible
                && !forceHide) {
            fabScrollBottom.makeVisible()
        } else {
            fabScrollBottom.makeHidden()
        }
    }

    /*****************************************************************************************************
     * Actions
     */
    /**
     * Section:  Handle Message Input
     */
    override val itemList: ArrayList<GroupChatMessage?>
        get() = ArrayList(adapter.itemList)

    @Synchronized
    override fun isLastItemCompletelyVisible(): Boolean {
        // With 20 items and last fully visible position 18, 20 - 1 - 18 = 1, so false; at position
        // 19 the result is 0, so true. An empty list gives 0 - 1 - (-1) = 0, so true.
        return if (layoutManager == null) {
            false
        } else layoutManager!!.itemCount - 1 -
                layoutManager!!.findLastCompletelyVisibleItemPosition() < 1
    }

    /**
     * Jumps to the last index with offset 0, then hides the button directly instead of waiting for
     * the idle scroll state.
     */
    @Synchronized
    override fun scrollToBottom() {
        val itemCount = adapter.itemCount - 1
        if (layoutManager != null) {
            layoutManager!!.scrollToPositionWithOffset(itemCount, 0)
            refreshBottomScrollButtonState(true)
        }
    }

    override fun fillBackMessageInput(questionText: String) {
        // Overwrites whatever text is in the input's edit field.
        view!!.findViewById<CountedMessageInput>(R.id.message)!!.inputEditText.setText(questionText)
    }

    override fun updateItems(updatedItems: ArrayList<GroupChatMessage?>) {
        baseActivity!!.runOnUiThread(Runnable {
            try {
                // Loops over a copy so updateItem cannot change the list being iterated. Only
                // entries already present by equals are updated; unknown entries are not added.
                val currentList: MutableList<GroupChatMessage?> = ArrayList(adapter.itemList)
                for (newEntry in updatedItems) {
                    if (currentList.contains(newEntry)) {
                        adapter.updateItem(newEntry)
                    }
                }
                // Switches to the content state even when no entry matched.
                onContentState()
            } catch (ex: Exception) {
                Log.e(TAG, "updateItems: ", ex)
            }
        })
    }

    @Synchronized
    override fun addItems(addedItems: ArrayList<GroupChatMessage?>, isNewMessage: Boolean, forceScrollToBottom: Boolean, isOrderNeeded: Boolean) {
        baseActivity!!.runOnUiThread {
            try {
                if (isNewMessage) {
                    // Checked before adding, because once new items are appended the old last item
                    // is no longer last. If the user was at the bottom or the caller forces it,
                    // the list follows the new message; otherwise only the button is refreshed.
                    val shouldScroll = forceScrollToBottom || isLastItemCompletelyVisible()
                    adapter.addItems(addedItems)
                    Logger.log(TAG, "addItems() called with: addedItems = $addedItems, isNewMessage = $isNewMessage, forceScrollToBottom = $forceScrollToBottom, isOrderNeeded = $isOrderNeeded, shouldScroll = $shouldScroll")
                    if (shouldScroll) {
                        scrollToBottom()
                    } else {
                        refreshBottomScrollButtonState()
                    }
                } else {
                    // Older pages from loadMore go to the front without moving the scroll
                    // position.
                    adapter.addItemsToStart(addedItems)
                }
                // Sorts a copy of the whole list by GroupChatMessage's natural ordering and
                // replaces the adapter contents with it.
                if (isOrderNeeded) {
                    val newItems = ArrayList(adapter.itemList)
                    newItems.sort()
                    adapter.swapItems(newItems)
                }
                onContentState()
            } catch (ex: Exception) {
                Log.e(TAG, "addItems: ", ex)
            }
        }
    }

    @Synchronized
    override fun deleteItemsWithId(deletedItemIds: ArrayList<String?>) {
        baseActivity!!.runOnUiThread(Runnable {
            try {
                // Iterates a copy so removeItem does not change the loop's list; the !! requires
                // that no entry is null. Each message whose id is in deletedItemIds is removed.
                val currentList: MutableList<GroupChatMessage?> = ArrayList(adapter.itemList)
                for (groupChatMessage in currentList) {
                    if (deletedItemIds.contains(groupChatMessage!!.id)) {
                        adapter.removeItem(groupChatMessage)
                    }
                }
                // The no-data state is set only when the list ends up empty; otherwise the current
                // state is kept.
                if (adapter.itemCount <= 0) {
                    onNoDataState()
                }
            } catch (ex: Exception) {
                Log.e(TAG, "deleteItemsWithId: ", ex)
            }
        })
    }

    override fun notifyAdapter() {
        try {
            // Unlike the methods above, this is not wrapped in runOnUiThread; it relies on the
            // adapter's post method.
            adapter.postNotifyDataSetChanged()
        } catch (ex: Exception) {
            Logger.error(TAG, "notifyAdapter: ", ex)
        }
    }

    /**
     * Section: on Click
     */
    override fun onNavigationClick() {
        super.onNavigationClick()
        // Also triggers the activity's back press, so closing the chat leaves the host screen as
        // well.
        activityBackPress()
    }

    override fun onRetry() {
        super.onRetry()
        val retryEventId = eventId
        val retryComponentId = componentId
        // Restarts the chat with the stored values only when both required ids are set.
        if (retryEventId != null && retryComponentId != null) {
            presenter!!.initChat(retryEventId, retryComponentId, sessionId, liveStreamId, itemId, videoRoomId, videoRoomName)
        }
    }

    /**
     * Section: Save Instance
     */
    override fun willSaveVariables(): List<VariableHolder> {

        // Registers eventId, componentId, sessionId and liveStreamId. Each holder pairs the
        // current value with a setter that writes the restored value back, casting it to Long.
        val variables: MutableList<VariableHolder> = super.willSaveVariables()
        variables.add(VariableHolder(eventId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                eventId = input as Long
            }
        }))
        variables.add(VariableHolder(componentId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                componentId = input as Long
            }
        }))
        variables.add(VariableHolder(sessionId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                sessionId = input as Long
            }
        }))
        variables.add(VariableHolder(liveStreamId, object : OnAsyncSetter<Any> {
            override fun onObjectResult(input: Any) {
                liveStreamId = input as Long
            }
        }))
        return variables
    }

    /*****************************************************************************************************
     * Builder Pattern
     */
    class Builder : BaseFragment.CoreBuilder<Builder, GroupChatToolbarFragment>() {
        /**
         * Has no setter; build derives it from componentId.
         */
        private var eventId: Long? = null
        private var componentId:  Long? = null
        private var sessionId: Long? = null
        private var liveStreamId: Long? = null
        private var itemId: Long? = null
        private var videoRoomId: Long? = null
        private var videoRoomName: String? = null
        /**
         * Handed to the fragment so getEventLandingSubComponent can skip the static lookup.
         */
        private var eventLandingSubComponent: EventLandingSubComponent? = null
        fun eventLandingSubComponent(eventLandingSubComponent: EventLandingSubComponent): Builder {
            this.eventLandingSubComponent = eventLandingSubComponent
            return this
        }

        /**
         * Takes a non-null id, unlike the optional setters below.
         */
        fun componentId(componentId: Long): Builder {
            this.componentId = componentId
            return this
        }

        fun sessionId(sessionId: Long?): Builder {
            this.sessionId = sessionId
            return this
        }


        fun itemId(itemId: Long?): Builder {
            this.itemId = itemId
            return this
        }

        fun videoRoomId(videoRoomId: Long?): Builder {
            this.videoRoomId = videoRoomId
            return this
        }

        fun videoRoomName(videoRoomName: String?): Builder {
            this.videoRoomName = videoRoomName
            return this
        }

        fun liveStreamId(liveStreamId: Long?): Builder {
            this.liveStreamId = liveStreamId
            return this
        }

        override fun initClass(): Class<GroupChatToolbarFragment> {
            return GroupChatToolbarFragment::class.java
        }

        override fun build(): GroupChatToolbarFragment {
            // Gets the fragment instance from the base builder, then writes its private fields
            // directly, which a nested class may do in Kotlin.
            val value = super.build()
            value.eventLandingSubComponent = eventLandingSubComponent
            value.componentId = componentId
            value.liveStreamId = liveStreamId
            value.sessionId = sessionId
            value.itemId = itemId
            value.videoRoomId = videoRoomId
            value.videoRoomName = videoRoomName
            // Looks up the component by componentId and takes its eventId. This is null when
            // componentId is null or no component is found, and onViewCreated then closes the
            // screen. The result is also kept on the Builder.
            eventId = componentId?.let { ComponentHelper.getComponent(it)?.eventId }
            value.eventId = eventId
            return value
        }
    }
}
