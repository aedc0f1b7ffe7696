/*
 * Shows a titled list of VideoRoom entries linked from a parent session or item, and opens a video
 * chat when one is tapped. Its Builder copies the title, rooms, parent ids, event id and optional
 * Dagger subcomponents onto the new instance. The BaseListFragment hooks then run: initDagger
 * injects the presenter and telemetry, initRecyclerAdapter wraps the given rooms, and
 * postCreateView sets the title. Ban handling spans two calls: saveBanNotification stamps the
 * current time, and the next onResume passes that stamp to the presenter and resets it.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaModule
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailModule
import com.zalviren.carbon.dagger.controller.home.events.agendadetail.AgendaDetailSubComponent
import com.zalviren.carbon.dagger.controller.home.events.customdetail.CustomItemDetailModule
import com.zalviren.carbon.dagger.controller.home.events.customdetail.CustomItemDetailSubComponent
import com.zalviren.carbon.dagger.controller.home.events.customlist.CustomListModule
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.adapter.LinkedVideoRoomListAdapter
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.list.BaseListFragment
import javax.inject.Inject

class LinkedVideoRoomListFragment : BaseListFragment<VideoRoom, RecyclerView, LinkedVideoRoomListAdapter, LinkedVideoRoomListView, LinkedVideoRoomListPresenter>(), LinkedVideoRoomListView {

    @BindView(R.id.recyclerView)
    protected lateinit var recyclerView: RecyclerView

    @BindView(R.id.textTitle)
    protected lateinit var textTitle: TextView

    /**
     * Starts at -1, and build() always overwrites it, with -1 again if eventId() was never called.
     */
    override var eventId: Long = -1

    @Inject
    lateinit var linkedVideoRoomListPresenter: LinkedVideoRoomListPresenter

    private var itemList: ArrayList<VideoRoom> = ArrayList()
    private var agendaDetailSubComponent: AgendaDetailSubComponent? = null
    private var customItemDetailSubComponent: CustomItemDetailSubComponent? = null
    private var title: String = ""
    /**
     * Zero means no pending ban notice. saveBanNotification sets it to wall-clock milliseconds,
     * and checkBan clears it after handing it to the presenter.
     */
    private var banTimestamp: Long = 0

    /**
     * These parent ids are sent to telemetry with each click. build() always sets them, and its
     * defaults are -1 rather than the 0 used here.
     */
    private var parentSessionId: Long = 0
    private var parentItemId: Long = 0

    @Inject
    lateinit var telemetry: CarbonTelemetryListener

    /**
     * Builds a new list from the adapter's items on every read, so changing the result does not
     * touch the adapter. It yields an empty list when there is no adapter yet, or when reading its
     * items throws, in which case the error is logged.
     */
    override val lastItemList: ArrayList<VideoRoom>
        get() {
            val result: ArrayList<VideoRoom> = arrayListOf()
            try {
                listadapter?.let {
                    result.addAll(it.itemList)
                }
            } catch (e: Exception) {
                Logger.error(TAG, "getLastItemList: ", e)
            }
            return result
        }

    /**
     * Fluent builder in which every setter returns this so calls can chain. Nothing is validated,
     * so any value never set keeps the default below.
     */
    class Builder : BaseFragment.CoreBuilder<Builder, LinkedVideoRoomListFragment>() {

        private var itemList: ArrayList<VideoRoom> = ArrayList()
        private var agendaDetailSubComponent: AgendaDetailSubComponent? = null
        private var customItemDetailSubComponent: CustomItemDetailSubComponent? = null
        private var eventId: Long = -1
        private var title: String = ""
        private var parentSessionId: Long = -1
        private var parentItemId: Long = -1

        /**
         * Stored by reference and later passed as is to the adapter constructor.
         */
        fun itemList(itemList: ArrayList<VideoRoom>): Builder {
            this.itemList = itemList
            return this
        }

        fun title(title: String): Builder {
            this.title = title
            return this
        }

        fun agendaDetailSubComponent(agendaDetailSubComponent: AgendaDetailSubComponent?): Builder {
            this.agendaDetailSubComponent = agendaDetailSubComponent
            return this
        }

        fun customItemDetailSubComponent(customItemDetailSubComponent: CustomItemDetailSubComponent?): Builder {
            this.customItemDetailSubComponent = customItemDetailSubComponent
            return this
        }

        fun eventId(eventId: Long): Builder {
            this.eventId = eventId
            return this
        }

        fun parentSessionId(parentSessionId: Long): Builder {
            this.parentSessionId = parentSessionId
            return this
        }

        fun parentItemId(parentItemId: Long): Builder {
            this.parentItemId = parentItemId
            return this
        }

        override fun initClass(): Class<LinkedVideoRoomListFragment> {
            return LinkedVideoRoomListFragment::class.java
        }

        /**
         * Lets the base builder create the instance, then writes every builder field onto it
         * directly. These assignments are the only way the setter values reach the fragment.
         */
        override fun build(): LinkedVideoRoomListFragment {
            val fragment = super.build()
            fragment.title = title
            fragment.customItemDetailSubComponent = customItemDetailSubComponent
            fragment.itemList = itemList
            fragment.agendaDetailSubComponent = agendaDetailSubComponent
            fragment.eventId = eventId
            fragment.parentSessionId = parentSessionId
            fragment.parentItemId = parentItemId
            return fragment
        }
    }

    /**
     * Sets the title only after the base class has prepared the view; an empty title leaves the
     * TextView blank.
     */
    override fun postCreateView(rootView: View): View {
        val result = super.postCreateView(rootView)
        textTitle.text = title
        return result
    }

    /**
     * Picks the injector in priority order: the custom-item subcomponent from the Builder, else
     * the agenda-detail one, else a custom-item subcomponent built lazily from
     * EventLandingFragment's graph. The presenter and telemetry are lateinit, so injection must
     * happen before initPresenter runs or any click arrives.
     */
    override fun initDagger() {
        super.initDagger()
        if (customItemDetailSubComponent != null) {
            customItemDetailSubComponent?.inject(this)
        } else if (agendaDetailSubComponent != null) {
            agendaDetailSubComponent?.inject(this)
        } else {
            getCustomItemDetailSubComponent()?.inject(this)
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.fragment_custom_detail_list
    }

    override fun initPresenter(): LinkedVideoRoomListPresenter {
        return linkedVideoRoomListPresenter
    }

    override fun initBaseView(): LinkedVideoRoomListView {
        return this
    }

    /**
     * Wraps the Builder's itemList. A tap with a null room does nothing; otherwise the click is
     * recorded with both parent ids, and then the presenter is asked to open that room's video
     * chat.
     */
    override fun initRecyclerAdapter(): LinkedVideoRoomListAdapter {
        return LinkedVideoRoomListAdapter(itemList, object : BaseRecyclerAdapter.ItemClickListener<VideoRoom> {
            override fun onItemClicked(videoRoom: VideoRoom?) {
                Logger.log(TAG, "onItemClicked() called with: videoRoom = [$videoRoom]")
                videoRoom?.let {
                    telemetry.trackInternalLinkClick(parentSessionId, parentItemId, it)
                    (presenter as LinkedVideoRoomListPresenter?)?.openVideoChat(it)
                }
            }
        })
    }

    override fun initRecyclerView(): RecyclerView {
        return recyclerView
    }

    private fun getAgendaDetailSubComponent(): AgendaDetailSubComponent? {
        if (agendaDetailSubComponent == null) {
            agendaDetailSubComponent = EventLandingFragment
                    .getEventLandingSubComponent()
                    .createAgendaSubComponent(AgendaModule())
                    .createAgendaDetailSubComponent(AgendaDetailModule())
        }
        return agendaDetailSubComponent
    }

    /**
     * On first use, creates the subcomponent by chaining from the event-landing subcomponent
     * through the custom-list level and caches it; later calls return the cached instance.
     */
    private fun getCustomItemDetailSubComponent(): CustomItemDetailSubComponent? {
        if (customItemDetailSubComponent == null) {
            customItemDetailSubComponent = EventLandingFragment
                    .getEventLandingSubComponent()
                    .createCustomListSubComponent(CustomListModule())
                    .createCustomItemDetailSubComponent(CustomItemDetailModule())
        }
        return customItemDetailSubComponent
    }

    override fun onResume() {
        super.onResume()
        checkBan()
    }

    /**
     * Sends the stored timestamp (0 when no notice was saved) and then clears it, so each saved
     * notice is reported on only one resume.
     */
    private fun checkBan() {
        presenter.checkBanned(banTimestamp)
        banTimestamp = 0
    }

    /**
     * Records when the ban notice arrived; the next onResume passes this millisecond value to
     * checkBanned.
     */
    override fun saveBanNotification() {
        banTimestamp = System.currentTimeMillis()
    }

}
