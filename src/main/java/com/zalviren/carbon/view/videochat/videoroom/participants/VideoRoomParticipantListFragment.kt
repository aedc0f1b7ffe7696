/*
 * Shows a video room's participants as an attendee list. Its presenter is injected through a video
 * chat subcomponent, which the Builder may supply or which is created lazily from the home
 * controller component. Before display and on each update, the list gets stored connections
 * attached and is sorted with the current user first, then by name. The title then shows the
 * count. Opening a connection first asks for confirmation and only then swaps in a connection
 * detail screen in the parent container.
 */
package com.zalviren.carbon.view.videochat.videoroom.participants

import android.os.Bundle
import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.connections.ConnectionsModule
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatModule
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatSubComponent
import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.model.entity.VideoRoomParticipant
import com.zalviren.carbon.provider.helper.ConnectionHelper
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.view.home.HomeActivity
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListFragment
import com.zalviren.carbon.view.videochat.videoroom.participants.adapter.VideoRoomParticipantListAdapter
import com.drarerex.frame.provider.builder.AlertDialogBuilder
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.utils.ListUtils
import io.realm.Realm
import java.util.ArrayList
import javax.inject.Inject

/**
 * Extension of [BaseAttendeeListFragment] using [AttendeeItem] specific for video rooms,
 * using [VideoRoomParticipantListAdapter], and using [VideoRoomParticipantListPresenter]
 */
class VideoRoomParticipantListFragment : BaseAttendeeListFragment<AttendeeItem, VideoRoomParticipantListAdapter, VideoRoomParticipantListView, VideoRoomParticipantListPresenter>(),
    VideoRoomParticipantListView {

    // Dagger injections
    @Inject
    internal lateinit var presenterVideoRoomParticipantList: VideoRoomParticipantListPresenter

    @BindView(R.id.text_title)
    internal lateinit var textTitle : TextView

    // Intent values
    private var videoChatSubComponent: VideoChatSubComponent? = null

    // Lifecycle
    override fun initDagger() {
        super.initDagger()

        // presenterVideoRoomParticipantList is lateinit, so initPresenter throws if it runs before
        // this injection has happened.
        getVideoChatSubComponent()?.inject(this)
    }

    /**
     * The subcomponent given to the Builder is used when one was passed. Otherwise one is created
     * once from the home controller component and kept, so later calls reuse it.
     */
    private fun getVideoChatSubComponent(): VideoChatSubComponent? {
        if (videoChatSubComponent == null) {
            videoChatSubComponent = HomeActivity.getHomeControllerComponent().createVideoChatSubComponent(VideoChatModule())
        }

        return videoChatSubComponent
    }

    override fun initLayoutId(): Int {
        return R.layout.fragment_video_room_participant_list
    }

    // MVP
    override fun initBaseView(): VideoRoomParticipantListView {
        return this
    }

    override fun initPresenter(): VideoRoomParticipantListPresenter {
        return presenterVideoRoomParticipantList
    }

    override fun initRecyclerAdapter(): VideoRoomParticipantListAdapter {
        return VideoRoomParticipantListAdapter(timezone, attendeeList, itemClickListener, addClickListener)
    }

    /**
     * Sorts the list in place. Entries that are not VideoRoomParticipant sort after all
     * participants. A null name on either entry is compared as "": "Ann" against null gives
     * "Ann".compareTo("") = 3, so the unnamed entry sorts first.
     */
    override fun prepareList(attendeeList: ArrayList<AttendeeItem>?) {
        // The current user is read once per call and used both to skip the user's own connection
        // lookup and by the comparator below.
        val currentUser = SessionManager.getCurrentUser()

        // A null list is left untouched: no Realm is opened and nothing is sorted.
        attendeeList?.apply {
            // Each participant's user takes my stored connection with them, as an event attendee
            // does.
            Realm.getDefaultInstance().use { realm ->
                forEach { participant ->
                    participant.user?.takeIf { it.id != currentUser.id }?.connection = ConnectionHelper.getConnectionByUser(realm, participant.user)
                }
            }

            // Current user first, then the others by full name
            sortWith { attendee1, attendee2 ->
                var comparison = 0

                // Example: participants Bob, Me and Ann, with Me as the current user, sort to Me,
                // Ann, Bob. The attendee1 check comes before the attendee2 check. Two entries that
                // are not participants compare as 0, and sortWith keeps their relative order.
                if (attendee1 is VideoRoomParticipant && attendee2 is VideoRoomParticipant) {
                    comparison = when {
                        attendee1.userId == currentUser.id -> return@sortWith -1
                        attendee2.userId == currentUser.id -> return@sortWith 1
                        else -> (attendee1.user.fullName ?: "").compareTo(attendee2.user.fullName ?: "")
                    }
                } else if (attendee1 is VideoRoomParticipant) {
                    comparison = -1
                } else if (attendee2 is VideoRoomParticipant) {
                    comparison = 1
                }

                comparison
            }
        }
    }

    // ActionListener
    override fun openConnectionDetail(connectionId: Long) {
        // Only the positive button navigates. The negative button just dismisses, leaving the list
        // on screen.
        dialogManager.showDialog(
            AlertDialogBuilder()
                .setTitle(R.string.video_chat_leave_dialog_title)
                .setMessage(R.string.video_chat_leave_dialog_message)
                .setPositiveText(R.string.video_chat_leave)
                .setNegativeText(R.string.video_chat_leave_dialog_cancel)
                .setPositiveListener { dialog, _ ->
                    dialog.dismiss()
                    leaveMeetingForConnectionDetail(connectionId)
                }
                .setNegativeListener { dialog, _ ->
                    dialog.dismiss()
                }
        )
    }

    override fun getLastList(): List<AttendeeItem> {
        // A null list yields a new empty ArrayList on each call.
        return attendeeList?: ArrayList()
    }

    override fun openUserDialog(item: AttendeeItem?, attendeeId: Long) {
        // When the item or its user is null, this is false, so the base dialog still opens. Only
        // the current user's own row opens nothing.
        val isCurrentUser = item?.user?.let { it.id == SessionManager.getCurrentUser().id } ?: false

        if (!isCurrentUser) {
            super.openUserDialog(item, attendeeId)
        }
    }

    /**
     * Logic
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The count text is set here only for a non-empty list. An empty one goes straight to the
        // no-data state.
        if (ListUtils.isNotEmpty(attendeeList)) {
            setParticipantCountText()
            onContentState()
        } else {
            onNoDataState()
        }
    }

    override fun setParticipantCountText() {
        val size : Int = attendeeList.size
        textTitle.setText(ResourceHelper.getFormattedString(R.string.video_room_participants_count, size))
    }

    override fun updateParticipantList(participantList: List<AttendeeItem>) {
        // Copying into a new ArrayList keeps prepareList's in-place sort off the caller's list.
        // The list is prepared before it is filled, and the count is set last.
        attendeeList = ArrayList(participantList)
        prepareList(attendeeList)
        fillItemList(attendeeList)
        setParticipantCountText()
    }

    private fun leaveMeetingForConnectionDetail(connectionId: Long) {
        // Each call creates a new connections subcomponent and passes on the same timezone and
        // parentBaseContainerId.
        replaceFragmentInParent(
            parentBaseContainerId,
            ConnectionDetailToolbarFragment.Builder()
                .connectionId(connectionId)
                .connectionsSubComponent(
                    HomeActivity.getHomeControllerComponent().createConnectionsSubComponent(
                        ConnectionsModule()
                    )
                )
                .timezone(timezone)
                .parentBaseContainerId(parentBaseContainerId)
                .build()
        )
    }

    // FragmentBuilder
    class Builder : BaseAttendeeListFragment.Builder<AttendeeItem, Builder, VideoRoomParticipantListFragment>() {

        // Intent values
        private var videoChatSubComponent: VideoChatSubComponent? = null

        fun videoChatSubComponent(
            videochatSubComponent: VideoChatSubComponent?
        ): Builder {
            this.videoChatSubComponent = videochatSubComponent
            return this
        }

        override fun initClass(): Class<VideoRoomParticipantListFragment> {
            return VideoRoomParticipantListFragment::class.java
        }

        /**
         * The subcomponent is set on the instance after super.build(), so it is there before
         * initDagger reads it.
         */
        override fun build(): VideoRoomParticipantListFragment {
            val fragment = super.build()
            fragment.videoChatSubComponent = videoChatSubComponent
            return fragment
        }
    }
}
