/*
 * Adapts a Component into an RxJava Function for LiveStream results. Each apply passes the stream
 * and the captured component to EventInteractorImpl.keepComponentAfterLiveStreamFetch and then
 * emits the component.
 */
package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.LiveStream;

import io.reactivex.functions.Function;

public final class ComponentLiveStreamsApplier implements Function {
    public final Component component;

    public ComponentLiveStreamsApplier(Component component) {
        this.component = component;
    }

    /**
     * Passes the live stream to EventInteractorImpl.keepComponentAfterLiveStreamFetch, then
     * emits the stored component instead of it.
     */
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        Component component = this.component;
        // A non-LiveStream input fails this runtime cast with ClassCastException, and nothing is
        // then returned from apply.
        EventInteractorImpl.keepComponentAfterLiveStreamFetch(component, (LiveStream) obj);
        return component;
    }
}
