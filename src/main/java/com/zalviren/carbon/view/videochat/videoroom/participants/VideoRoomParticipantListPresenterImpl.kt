/*
 * Participant list presenter built on the attendee list presenter. It reacts to two event-bus
 * events. A new participant list goes straight to the view. A connection change first runs the
 * base attendee handling and then pushes the view's last list back to it, so the rows are bound
 * again.
 */
package com.zalviren.carbon.view.videochat.videoroom.participants

import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.model.event.UpdateConnectionEvent
import com.zalviren.carbon.model.event.UpdateVideoRoomParticipantListEvent
import com.zalviren.carbon.provider.network.interactor.attendee.AttendeeInteractor
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListPresenterImpl
import com.google.common.eventbus.Subscribe

class VideoRoomParticipantListPresenterImpl(
    eventInteractor: EventInteractor,
    attendeeInteractor: AttendeeInteractor,
    connectionInteractor: ConnectionInteractor
) : BaseAttendeeListPresenterImpl<AttendeeItem, VideoRoomParticipantListView>(eventInteractor, attendeeInteractor, connectionInteractor),
    VideoRoomParticipantListPresenter {

    /**
     * Guava's event bus calls this for each UpdateVideoRoomParticipantListEvent posted to a bus
     * this presenter is registered on.
     */
    @Subscribe
    internal fun handleUpdateVideoRoomParticipantListEvent(updateVideoRoomParticipantListEvent: UpdateVideoRoomParticipantListEvent) {
        view.updateParticipantList(updateVideoRoomParticipantListEvent.participantList)
    }

    /**
     * A connection made or removed changes the participants' rows as it changes the attendees'.
     */
    @Subscribe
    override fun handleUpdateConnectionEvent(updateConnectionEvent: UpdateConnectionEvent) {
        super.handleUpdateConnectionEvent(updateConnectionEvent)
        // Gives the view its own last list again, after the base handler has run, so each row's
        // connection button is worked out afresh.
        view.updateParticipantList(view.getLastList())
    }
}
