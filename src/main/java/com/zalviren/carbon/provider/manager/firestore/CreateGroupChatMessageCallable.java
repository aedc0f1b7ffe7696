/*
 * Defers saving one group chat message until call runs, by holding the message, its target
 * document and its state holder as final fields. call passes all three to
 * FirestoreInteractorImpl.saveGroupChatMessage and then returns the same message object.
 */
package com.zalviren.carbon.provider.manager.firestore;

import com.zalviren.carbon.model.entity.GroupChatMessage;
import com.zalviren.carbon.model.groupchat.GroupChatMessageStateHolder;
import com.google.firebase.firestore.DocumentReference;

import java.util.concurrent.Callable;

public final class CreateGroupChatMessageCallable
        implements Callable {

    public final GroupChatMessage message;

    public final DocumentReference documentRef;

    public final GroupChatMessageStateHolder stateHolder;

    public CreateGroupChatMessageCallable(GroupChatMessage message, DocumentReference documentRef, GroupChatMessageStateHolder stateHolder) {
        this.message = message;
        this.documentRef = documentRef;
        this.stateHolder = stateHolder;
    }

    @Override
    public final Object call() throws Exception {
        GroupChatMessage message = this.message;
        // If the save throws, the exception leaves call, so the message is returned only after the
        // save returns normally.
        FirestoreInteractorImpl.saveGroupChatMessage(message, this.documentRef, this.stateHolder);
        return this.message;
    }
}
