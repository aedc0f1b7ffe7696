/*
 * Adapts a Component into an RxJava Function that turns each incoming Attendee into the captured
 * component. Before it returns the component, it passes both the attendee and the component to
 * EventInteractorImpl.keepComponentAfterAttendeeFetch.
 */
package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Component;

import io.reactivex.functions.Function;

public final class ComponentAttendeeApplier implements Function {
    public final Component component;

    public ComponentAttendeeApplier(Component component) {
        this.component = component;
    }

    /**
     * Passes the attendee to EventInteractorImpl.keepComponentAfterAttendeeFetch, then emits
     * the stored component instead of it.
     */
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        Component component = this.component;
        // Function is used as a raw type, so the input is checked only at runtime: a value that is
        // not an Attendee throws ClassCastException here.
        EventInteractorImpl.keepComponentAfterAttendeeFetch(component, (Attendee) obj);
        return component;
    }
}
