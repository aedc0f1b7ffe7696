/*
 * Loads a conversation and pairs it in a ConversationOpener with the value FirestoreHelper reports
 * for the signed-in user's "deleted" action. Anything but a Long there, including no value,
 * becomes 0.
 */
package com.zalviren.carbon.provider.helper

import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor
import com.zalviren.carbon.provider.manager.session.SessionManager
import io.reactivex.Single

object MessagesHelper {

    @JvmStatic
    fun getConversationOpener(firestoreInteractor: FirestoreInteractor, conversationId: String): Single<ConversationOpener> =
        firestoreInteractor.getConversation(conversationId).map { conversation ->
            val deletedAt = FirestoreHelper.getDesiredActionTakenAt(conversation, SessionManager.getCurrentUser().id, "deleted")
            ConversationOpener(conversation, (deletedAt as? Long) ?: 0L)
        }
}
