/*
 * Shared presenter for video chat screens that owns at most one chat listener registration,
 * guarded by the presenter's monitor. Badge observation for "chat" or "all" first removes the
 * current registration, then calls observeChat with the current chat time. Other page types change
 * nothing. Detaching the view removes the registration with "all" before the base detach, and
 * meeting configurations and internal page requests are passed straight to the view.
 */
package com.zalviren.carbon.view.videochat.base

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration
import com.zalviren.carbon.provider.helper.ChatHelper
import com.google.firebase.firestore.ListenerRegistration
import com.drarerex.frame.view.fragment.BaseFragmentPresenterImpl

abstract class BaseVideoChatPresenterImpl<V : BaseVideoChatFragmentView> : BaseFragmentPresenterImpl<V>(), BaseVideoChatPresenter<V> {

    private var listenerRegistrationChat: ListenerRegistration? = null

    /**
     * Subclasses hand over the registration from their observeChat here, under the same lock that
     * removal uses.
     */
    @Synchronized
    protected fun setListenerRegistrationChat(listenerRegistration: ListenerRegistration?) {
        listenerRegistrationChat = listenerRegistration
    }

    @Synchronized
    protected fun removeChatListener() {
        // remove is called before the field is nulled, so this path detaches a given registration
        // at most once.
        listenerRegistrationChat?.remove()
        listenerRegistrationChat = null
    }

    protected fun continueWithMeetingConfiguration(meetingSessionConfiguration: MeetingSessionConfiguration) {
        view.addGridFragment(meetingSessionConfiguration)
    }

    override fun executeInternalPageOpening(pageObserverType: String) {
        view.openInternalPage(pageObserverType)
    }

    @Synchronized
    override fun startBadgeUpdateObservation(pageObserverType: String) {
        // Kotlin's @Synchronized locks on this instance and the lock is reentrant, so calling the
        // synchronized removal from here does not block.
        removeListenerRegistration(pageObserverType)
        if ("chat" == pageObserverType || "all" == pageObserverType) {
            observeChat(ChatHelper.getNowForChat())
        }
    }

    @Synchronized
    override fun removeListenerRegistration(pageObserverType: String) {
        if ("chat" == pageObserverType || "all" == pageObserverType) {
            removeChatListener()
        }
    }

    override fun detachView(isReleased: Boolean) {
        removeListenerRegistration("all")
        super.detachView(isReleased)
    }
}
