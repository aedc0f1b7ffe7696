/*
 * Wraps a created message or an error in an RxJava Single that emits it as soon as it is
 * subscribed to.
 */
package com.zalviren.carbon.model.chatkit;

import io.reactivex.Single;

public class MessageStateHolder {

    public Single<Message> onMessageCreatedAsync(Message message) {
        return Single.just(message);
    }

    public Single<Message> onMessageErrorAsync(Throwable throwable) {
        return Single.error(throwable);
    }
}
