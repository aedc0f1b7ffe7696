/*
 * Drives joining a video room's meeting and watching the room's chat. joinVideoChat can first
 * refetch the room and push it to the view, then requests the meeting session configuration and
 * hands it to continueWithMeetingConfiguration; on failure it shows a message and finishes the
 * activity. observeChat looks up the room's group chat id and listens in Firestore for a message
 * newer than a given timestamp, then sets the chat button badge when one arrives. fetchVideoRoom
 * reuses the same room fetch on its own, and every subscription goes through addDisposable.
 */
package com.zalviren.carbon.view.videochat.videoroom

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.zalviren.carbon.R
import com.zalviren.carbon.model.entity.AttendeeItem
import com.zalviren.carbon.model.event.UpdateVideoRoomParticipantListEvent
import com.zalviren.carbon.model.event.VideoRoomBanNotificationEvent
import com.zalviren.carbon.provider.enums.ReturnCodes
import com.zalviren.carbon.provider.helper.FirestoreHelper
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor
import com.zalviren.carbon.provider.network.interactor.videochat.VideoChatInteractor
import com.zalviren.carbon.view.videochat.base.BaseVideoChatPresenterImpl
import com.google.firebase.firestore.DocumentChange
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.helper.SnackbarHelper
import com.drarerex.frame.provider.utils.exception.OnPurposeException
import com.drarerex.frame.provider.widget.FrameCompletableObserver
import com.drarerex.frame.provider.widget.FrameSingleObserver
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList

open class VideoRoomVideoChatPresenterImpl(
    // API interactors
    private val firestoreInteractor: FirestoreInteractor,
    private val videoChatInteractor: VideoChatInteractor,
    private val eventInteractor: EventInteractor
) : BaseVideoChatPresenterImpl<VideoRoomVideoChatFragmentView>(),
    VideoRoomVideoChatPresenter {

    /**
     * Returns a Completable so it can be chained in front of the configuration request. With the
     * flag false it completes at once. With it true it calls getVideoRoom and switches to the main
     * thread before touching the view. It updates the view only when response.videoRoom is
     * non-null, then completes. An error from getVideoRoom is passed on unchanged to whatever is
     * chained after it.
     */
    private fun fetchVideoRoomTask(
        eventId: Long, componentId: Long, videoRoomId: Long, shouldFetchVideoRoomAgain: Boolean
    ): Completable {
        return if (shouldFetchVideoRoomAgain) {
            // API CALL
            eventInteractor.getVideoRoom(eventId, componentId, videoRoomId)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable { response ->
                    response.videoRoom?.also { safeVideoRoom ->
                        view.updateVideoRoomDetails(safeVideoRoom)
                    }

                    Completable.complete()
                }
        } else {
            Completable.complete()
        }
    }

    override fun joinVideoChat(
        eventId: Long, componentId: Long, videoRoomId: Long, shouldFetchVideoRoomAgain: Boolean
    ) {
        // This is started before the join chain is subscribed, so it runs whether or not the join
        // later succeeds.
        startBadgeUpdateObservation("chat")

        // Call API to fetch video room if required and get video room video chat attendee configuration
        addDisposable(
            fetchVideoRoomTask(eventId, componentId, videoRoomId, shouldFetchVideoRoomAgain)

                .andThen(
                    videoChatInteractor
                        .getVideoRoomVideoChatConfiguration(eventId, componentId, videoRoomId)
                )

                .subscribeWith(object :
                    WorkerDisposableSingleObserver<MeetingSessionConfiguration>(view, true, false) {
                    // Any failure in the chain ends here, including a failed room fetch, because
                    // andThen skips the configuration request when the first step errors. Every
                    // error path shows a snackbar and finishes the activity.
                    override fun onError(error: Throwable) {
                        super.onError(error)
                        // The ban event is posted only for an OnPurposeException carrying
                        // VIDEO_ROOM_JOIN_BANNED. Other codes and other exception types skip it
                        // but still finish the activity.
                        if (error is OnPurposeException && ReturnCodes.VIDEO_ROOM_JOIN_BANNED == error.code) {
                            getEventBusManager().post(VideoRoomBanNotificationEvent())
                        }

                        // A null error message falls back to the generic please_try_again text, so
                        // the snackbar always gets a string.
                        val message = error.message
                            ?: ResourceHelper.getString(R.string.please_try_again)

                        SnackbarHelper.showSnackbar(
                            message, 500L, true
                        )
                        view.getBaseActivity().finishActivity()
                    }

                    // The configuration is handed on only after the base observer's onSuccess has
                    // run.
                    override fun onSuccess(result: MeetingSessionConfiguration) {
                        super.onSuccess(result)

                        continueWithMeetingConfiguration(result)
                    }
                })
        )
    }
    override fun observeChat(observeStartTimestamp: Long) {
        // This runs before the early returns below, so the earlier listener is removed even when
        // the view lacks an event or room id and nothing new is registered.
        removeChatListener()

        // A null eventId or videoRoomId stops here, before any API call is made.
        val eventId = view.eventId?.toLong() ?: return
        val videoRoomId = view.videoRoomId?.toLong() ?: return

        // API call to get groupChatId for video room
        addDisposable(
            firestoreInteractor.getGroupChatId(
                eventId, null, null, null, videoRoomId
            ).subscribeWith(object :
                FrameSingleObserver<String>() {
                // The query keeps this chat's undeleted messages (deleted_at equal to -1) whose
                // updated_at is after observeStartTimestamp. It sorts them ascending by updated_at
                // and caps them at one document, so the listener sees at most the earliest newer
                // message. Firestore needs the range-filtered field to lead the ordering, which
                // orderBy("updated_at") provides.
                override fun onSuccess(chatId: String) {
                    super.onSuccess(chatId)

                    // Add new chat listener
                    val query = firestoreInteractor
                        .getGroupChatMessagesCollectionRef(eventId).whereEqualTo("chat_id", chatId)
                        .whereEqualTo("deleted_at", -1)
                        .orderBy("updated_at").whereGreaterThan("updated_at", observeStartTimestamp)
                        .limit(1L)

                    setListenerRegistrationChat(query.addSnapshotListener { snapshots, e ->
                        if (e != null) {
                            // A listener error is only logged, and the badge is left as it was.
                            Logger.error(TAG, "onEvent: ", e)
                        } else {
                            FirestoreHelper.initDocumentChangeList(snapshots) { documentChange ->
                                Logger.debug(
                                    TAG, "observeMessages() called with: documentChange = $documentChange"
                                )
                                // Only ADDED changes react. The "chat" registration is removed
                                // before the badge is set to true. Modified or removed changes are
                                // logged and otherwise ignored.
                                if (DocumentChange.Type.ADDED == documentChange.type) {
                                    removeListenerRegistration("chat")
                                    view.updateButtonBadge("chat", true)
                                }
                            }
                        }
                    })
                }
            })
        )
    }

    override fun fetchVideoRoom(eventId: Long, componentId: Long, videoRoomId: Long) {
        // The refetch is forced by passing true. Unlike joinVideoChat, no configuration request
        // and no activity finish follow it.
        addDisposable(fetchVideoRoomTask(eventId, componentId, videoRoomId, true).subscribeWith(FrameCompletableObserver()))
    }

    override fun postParticipantListUpdateEvent(participantList: ArrayList<AttendeeItem>) {
        getEventBusManager().post(UpdateVideoRoomParticipantListEvent(participantList))
    }
}
