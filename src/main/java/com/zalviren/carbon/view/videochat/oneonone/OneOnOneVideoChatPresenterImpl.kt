/*
 * Presenter for a one-on-one video chat: it fetches the meeting configuration, opens the
 * conversation's messages and watches the chat for new messages to raise a badge. joinVideoChat
 * starts badge observation for "all", then requests the configuration by ID. On success it hands
 * the result to continueWithMeetingConfiguration; on failure it shows a snackbar and finishes the
 * activity. observeChat swaps any earlier chat listener for a Firestore snapshot listener on
 * messages newer than a timestamp. Each Rx subscription is passed to addDisposable.
 */
package com.zalviren.carbon.view.videochat.oneonone

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.zalviren.carbon.model.chatkit.Message
import com.zalviren.carbon.provider.helper.ConversationOpener
import com.zalviren.carbon.provider.helper.FirestoreHelper
import com.zalviren.carbon.provider.helper.MessagesHelper
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor
import com.zalviren.carbon.provider.network.interactor.videochat.VideoChatInteractor
import com.zalviren.carbon.view.videochat.base.BaseVideoChatPresenterImpl
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.SnackbarHelper
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver

/**
 * One on one video chat presenter implementation with methods called from view
 */
class OneOnOneVideoChatPresenterImpl

/**
 * One on one video chat presenter implementation with constructor injection parameters
 *
 * @param firestoreInteractor     firestore interactor
 * @param videoChatInteractor app network interactor
 */(
        private val firestoreInteractor: FirestoreInteractor,
        private val videoChatInteractor: VideoChatInteractor
) : BaseVideoChatPresenterImpl<OneOnOneVideoChatFragmentView>(), OneOnOneVideoChatPresenter {

    /**
     * Call to execute messages opening
     *
     * @param conversationId conversation ID
     */
    public override fun executeMessagesOpening(
            conversationId: String
    ) {
        // Messages open only after the conversation opener resolves, and the view gets the
        // opener's minCreatedAt as its starting point.
        addDisposable(
                MessagesHelper.getConversationOpener(firestoreInteractor, conversationId)
                        .subscribeWith(object : WorkerDisposableSingleObserver<ConversationOpener>(view, true) {
                            override fun onSuccess(conversationOpener: ConversationOpener) {
                                super.onSuccess(conversationOpener)
                                view.openMessages(conversationOpener.minCreatedAt)
                            }
                        })
        )
    }

    public override fun joinVideoChat(
            videoChatId: Long
    ) {
        // Badge observation starts before the configuration request, so it is already running even
        // if that request later fails.
        startBadgeUpdateObservation("all")
        addDisposable(
                videoChatInteractor.getVideoChatConfiguration(videoChatId)
                        .subscribeWith(object :
                                WorkerDisposableSingleObserver<MeetingSessionConfiguration>(view, true, false) {
                            override fun onSuccess(result: MeetingSessionConfiguration) {
                                super.onSuccess(result)
                                // Only a successfully fetched configuration moves the flow on to
                                // continueWithMeetingConfiguration.
                                continueWithMeetingConfiguration(result)
                            }

                            override fun onError(errorMessage: String) {
                                super.onError(errorMessage)
                                // A failed configuration fetch ends the screen: the error goes to
                                // a snackbar and the hosting activity is finished, since there is
                                // no meeting to join.
                                SnackbarHelper.showSnackbar(errorMessage, 500L, true)
                                view.getBaseActivity().finishActivity()
                            }
                        })
        )
    }

    override fun observeChat(
            observeStartTimestamp: Long
    ) {
        // Clears any earlier chat listener before a new one is registered through
        // setListenerRegistrationChat.
        removeChatListener()
        // Matches messages in view.conversationId whose updated_at is strictly greater than
        // observeStartTimestamp, newest first. With a timestamp of 1000, a message updated at 1000
        // is excluded and one updated at 1001 is included.
        setListenerRegistrationChat(firestoreInteractor
                .getMessagesCollectionRef(view.conversationId)
                .orderBy("updated_at", Query.Direction.DESCENDING)
                .whereGreaterThan("updated_at", observeStartTimestamp)
                .addSnapshotListener { queryDocumentSnapshots: QuerySnapshot?, e: FirebaseFirestoreException? ->
                    Logger.debug(TAG, "onEvent() called with: queryDocumentSnapshots = [$queryDocumentSnapshots], e = [$e]")
                    // On a listener error the event is only logged and no document changes are
                    // processed.
                    if (e != null) {
                        Logger.error(TAG, "onEvent: ", e)
                        return@addSnapshotListener
                    }
                    FirestoreHelper.initDocumentChangeList(queryDocumentSnapshots) { change: DocumentChange ->
                        val snapShot = change.document
                        // listen for added documents
                        if (DocumentChange.Type.ADDED == change.type) {
                            Logger.debug(TAG, "onEvent: onDocumentChange: added")
                            // Documents that cannot be converted to Message are skipped without
                            // affecting the other changes.
                            val message = FirestoreHelper.toObject(Message::class.java, snapShot)
                                    ?: return@initDocumentChangeList// could not convert to object
                            // The query filters on updated_at, so this also checks creation time.
                            // A message created at 900 but updated at 1200 passes the query for
                            // timestamp 1000, yet it does not raise the badge.
                            if (message.createdAtLong > observeStartTimestamp) {
                                // The first qualifying new message removes the "chat" listener
                                // registration and then shows the chat button badge.
                                removeListenerRegistration("chat")
                                view.updateButtonBadge("chat", true)
                            }
                        }
                    }
                })
    }
}
