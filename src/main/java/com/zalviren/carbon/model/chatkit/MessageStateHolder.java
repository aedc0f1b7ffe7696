package com.zalviren.carbon.model.chatkit;

import io.reactivex.Single;

/**
 * Passes a one-to-one message being sent on: the message once created, or the error.
 */
public class MessageStateHolder {

    public Single<Message> onMessageCreatedAsync(Message message) {
        return Single.just(message);
    }

    public Single<Message> onMessageErrorAsync(Throwable throwable) {
        return Single.error(throwable);
    }
}
