/*
 * Hosts the video room participant list under a toolbar that has a back arrow and a participants
 * title. Its Builder collects a video chat subcomponent, the attendee list and an event id, and
 * sets them as fields on the built fragment. When its view is created, it places a
 * VideoRoomParticipantListFragment into its frame and passes those values on together with
 * parentBaseContainerId. Pressing the navigation icon runs the base handling first and then a back
 * press of the activity.
 */
package com.zalviren.carbon.view.videochat.videoroom.participants

import android.os.Bundle
import android.view.View
import com.zalviren.carbon.R
import com.zalviren.carbon.dagger.controller.home.videochat.VideoChatSubComponent
import com.zalviren.carbon.model.entity.AttendeeItem
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.view.fragment.BaseFragment
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView
import com.drarerex.frame.view.fragment.toolbar.SimpleToolbarFragment
import java.util.ArrayList

class VideoRoomParticipantListToolbarFragment :
    SimpleToolbarFragment<BaseToolbarFragmentView, BaseToolbarFragmentPresenter<BaseToolbarFragmentView>>(),
    BaseToolbarFragmentView {

    private var videoChatSubComponent: VideoChatSubComponent? = null
    private var attendeeList: ArrayList<AttendeeItem> = ArrayList()
    /**
     * The default 0 is what reaches the child fragment when the Builder is given no event id.
     */
    private var eventId: Long = 0

    override fun initLayoutId(): Int {
        return R.layout.fragment_video_room_participant_list_toolbar
    }

    override fun initNavigationIconRes(): Int {
        return R.drawable.ic_arrow_back
    }

    override fun initBackStackCountLimitOnBackPress(): Int {
        return 1
    }

    override fun initToolbarTitle(): String {
        return ResourceHelper.getString(R.string.video_room_participants_title)
    }

    override fun onNavigationClick() {
        super.onNavigationClick()
        // The base click handling runs before the activity's back press.
        activityBackPress()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new child fragment is built each time the view is created, and it gets the same
        // attendee list instance and subcomponent.
        replaceFragment(
            R.id.frame_video_room_participant_list,
            VideoRoomParticipantListFragment.Builder()
                .videoChatSubComponent(videoChatSubComponent)
                .parentBaseContainerId(parentBaseContainerId)
                .eventId(eventId)
                .attendeeList(attendeeList)
                .build()
        )
    }

    class Builder : BaseFragment.CoreBuilder<Builder, VideoRoomParticipantListToolbarFragment>() {

        private var videoChatSubComponent: VideoChatSubComponent? = null
        private var attendeeList: ArrayList<AttendeeItem> = ArrayList()
        private var eventId: Long = 0

        /**
         * Because of the default argument, calling attendeeList() with no argument resets the
         * Builder to a new empty list.
         */
        fun attendeeList(attendeeList: ArrayList<AttendeeItem> = ArrayList()): Builder {
            this.attendeeList = attendeeList
            return this
        }

        fun videoChatSubComponent(videoChatSubComponent: VideoChatSubComponent?): Builder {
            this.videoChatSubComponent = videoChatSubComponent
            return this
        }

        /**
         * The room's event: a participant's row and user dialog act on that event's attendee.
         */
        fun eventId(eventId: Long): Builder {
            this.eventId = eventId
            return this
        }

        override fun initClass(): Class<VideoRoomParticipantListToolbarFragment> {
            return VideoRoomParticipantListToolbarFragment::class.java
        }

        override fun build(): VideoRoomParticipantListToolbarFragment {
            val fragment = super.build()
            fragment.videoChatSubComponent = videoChatSubComponent
            // The values are set on the built instance as fields after super.build().
            fragment.attendeeList = attendeeList
            fragment.eventId = eventId
            return fragment
        }
    }
}
