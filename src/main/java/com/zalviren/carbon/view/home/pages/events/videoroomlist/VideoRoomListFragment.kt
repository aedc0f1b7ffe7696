/*
 * List fragment for an event's video rooms, driven by VideoRoomListPresenter. The Builder writes
 * the event and component ids into fields, and willSaveVariables keeps them across recreation.
 * onViewCreated passes those ids to the presenter to load the list, so they must be set before the
 * view is created. A ban notice is recorded as a timestamp and handed to the presenter on the next
 * onResume. The presenter reads the rows back through getItemList and reorders them through
 * reFilter, which both work on copies of the adapter list.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment
import com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter.VideoRoomAdapter
import com.drarerex.frame.model.VariableHolder
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.widget.OnAsyncSetter
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.list.BaseListFragment
import com.drarerex.frame.view.helper.MultiStateFrameLayout
import javax.inject.Inject

class VideoRoomListFragment : BaseListFragment<VideoRoom, RecyclerView, VideoRoomAdapter, VideoRoomListView, VideoRoomListPresenter>(),
        VideoRoomListView {

    @BindView(R.id.msfl_video_room_list)
    lateinit var msflVideoRoomList: MultiStateFrameLayout

    @BindView(R.id.recycler_video_room_list)
    lateinit var recyclerVideoRoomList: RecyclerView

    @Inject
    lateinit var presenterVideoRoomList: VideoRoomListPresenter

    /**
     * -1 stays in place until the Builder or a restored value replaces it.
     */
    private var eventId: Long = -1
    private var componentId: Long = -1
    /**
     * 0 when no ban notice is pending; set to the current time by saveBanNotification.
     */
    private var banTimestamp: Long = 0

    override fun initDagger() {
        super.initDagger()
        // The subcomponent fills presenterVideoRoomList here, which must happen before
        // initPresenter reads that lateinit field.
        EventLandingFragment.getEventLandingSubComponent().inject(this)
    }

    override fun initLayoutId(): Int = R.layout.fragment_video_room_list

    override fun initPresenter(): VideoRoomListPresenter = presenterVideoRoomList

    override fun initBaseView(): VideoRoomListView = this

    override fun initRecyclerView(): RecyclerView = recyclerVideoRoomList

    override fun initMultiStateLayout(): MultiStateFrameLayout = msflVideoRoomList

    override fun initRecyclerAdapter(): VideoRoomAdapter =
            VideoRoomAdapter(object : BaseRecyclerAdapter.ItemClickListener<VideoRoom> {
                override fun onItemClicked(item: VideoRoom?) {
                    // Null items are ignored; a non-null room is handed to the presenter to open
                    // its video chat.
                    item?.let { presenter.openVideoChat(it) }
                }
            })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the fields as they are at this point, so the Builder or a restored value must
        // already have set them.
        presenter.executeVideoRoomList(eventId, componentId)
    }

    override fun onResume() {
        super.onResume()
        // Each recorded notice is passed once, then reset to 0. Example: saveBanNotification at
        // time T, then resume, gives checkBanned(T), and a later resume gives checkBanned(0).
        presenter.checkBanned(banTimestamp)
        banTimestamp = 0
    }

    /**
     * The ids live only in fields; they are saved here and written back after recreation.
     */
    override fun willSaveVariables(): MutableList<VariableHolder> {
        val variableHolderList = super.willSaveVariables()
        // The setter gets the saved value back as Any and casts it to Long, so the boxed type of
        // what was saved must stay Long.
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
        return variableHolderList
    }

    override fun onDestroy() {
        // The presenter is cleared before the base class runs its own destroy steps.
        presenter.clear()
        super.onDestroy()
    }

    override fun getEventId(): Long = eventId

    override fun getComponentId(): Long = componentId

    /**
     * A copy, so callers can change the list without changing the adapter's rows.
     */
    override fun getItemList(): ArrayList<VideoRoom> = ArrayList(listadapter.itemList)

    override fun onContentStateInner() {
        onContentState()
    }

    override fun reFilter() {
        // Sorts a copy by VideoRoom's natural order and swaps it in whole; the adapter's current
        // list is not sorted in place.
        listadapter.swapItems(ArrayList(listadapter.itemList).apply { sort() })
    }

    override fun saveBanNotification() {
        // Wall-clock milliseconds; onResume forwards the value and then resets it.
        banTimestamp = System.currentTimeMillis()
    }

    class Builder : BaseFragment.CoreBuilder<Builder, VideoRoomListFragment>() {
        private var eventId: Long = -1
        private var componentId: Long = -1

        fun eventId(eventId: Long) = apply { this.eventId = eventId }

        fun componentId(componentId: Long) = apply { this.componentId = componentId }

        override fun initClass(): Class<VideoRoomListFragment> = VideoRoomListFragment::class.java

        /**
         * The ids are set on the instance after the base builder creates it, not passed as
         * fragment arguments.
         */
        override fun build(): VideoRoomListFragment {
            val fragment = super.build()
            fragment.eventId = eventId
            fragment.componentId = componentId
            return fragment
        }
    }
}
