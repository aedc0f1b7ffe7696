package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Event;

import io.reactivex.functions.Function;

/**
 * Raw Function over an Event. The input must be a Boolean, or the cast throws ClassCastException.
 */
public final class EventFlagApplier implements Function {
    public final Event event;

    public EventFlagApplier(Event event) {
        this.event = event;
    }

    /**
     * Emits the stored event, not the flag, after EventInteractorImpl.keepEventAfterResult ran with
     * both.
     */
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        Event event = this.event;
        EventInteractorImpl.keepEventAfterResult(event, (Boolean) obj);
        return event;
    }
}
