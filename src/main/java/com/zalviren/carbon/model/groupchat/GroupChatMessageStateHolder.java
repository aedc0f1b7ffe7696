/*
 * Tracks the send state of one group chat message and reports each change to a listener.
 * onMessageCreated stores its own copy of the message, marks it created (1), passes that copy to
 * the listener and returns a further copy rather than the held object. onMessageError later marks
 * the same held copy failed (2). The Async variants wrap these calls in RxJava Singles that run
 * them only when subscribed.
 */
package com.zalviren.carbon.model.groupchat;

import com.zalviren.carbon.model.entity.GroupChatMessage;
import com.drarerex.frame.provider.utils.ListUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class GroupChatMessageStateHolder {

    private GroupChatMessage message;
    private GroupChatMessageStateListener groupChatMessageStateListener;

    public GroupChatMessageStateHolder(GroupChatMessageStateListener groupChatMessageStateListener) {
        this.groupChatMessageStateListener = groupChatMessageStateListener;
    }

    /**
     * With a null listener the copy is still stored and returned, but its state is not set to 1.
     */
    public synchronized GroupChatMessage onMessageCreated(GroupChatMessage message) {
        this.message = ListUtils.copyObject(message, GroupChatMessage.class);

        if (groupChatMessageStateListener != null) {
            // 1 = created
            this.message.setMessageState(1);
            groupChatMessageStateListener.onMessageCreated(this.message);
        }

        return ListUtils.copyObject(this.message, GroupChatMessage.class);
    }

    public Single<GroupChatMessage> onMessageCreatedAsync(GroupChatMessage message) {
        return Single.create(new SingleOnSubscribe<GroupChatMessage>() {
            @Override
            public void subscribe(SingleEmitter<GroupChatMessage> emitter) throws Exception {
                emitter.onSuccess(onMessageCreated(message));
            }
        });
    }

    /**
     * Does nothing until onMessageCreated has stored a message, or when the listener is null.
     */
    public synchronized void onMessageError() {
        if (message != null && groupChatMessageStateListener != null) {
            // 2 = failed
            this.message.setMessageState(2);
            groupChatMessageStateListener.onMessageError(this.message);
        }
    }

    public Single<GroupChatMessage> onMessageErrorAsync(final Throwable throwable) {
        return Single.create(new SingleOnSubscribe<GroupChatMessage>() {
            @Override
            public void subscribe(SingleEmitter<GroupChatMessage> emitter) throws Exception {
                onMessageError();
                // The state update runs first, so the listener sees the failed message before
                // subscribers receive the given throwable.
                emitter.onError(throwable);
            }
        });
    }
}
