package com.drarerex.frame.provider.event;

import android.os.Handler;
import android.os.Looper;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;

/**
 * The app's event bus. Events are delivered to subscribers on the main thread, after the post.
 */
public class EventBusManager {

    private final EventBus eventBus;

    public EventBusManager() {
        Handler handler = new Handler(Looper.getMainLooper());
        eventBus = new AsyncEventBus(handler::post);
    }

    public void post(Object event) {
        eventBus.post(event);
    }

    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    /**
     * A subscriber that was never registered is ignored.
     */
    public void unregister(Object subscriber) {
        try {
            eventBus.unregister(subscriber);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
