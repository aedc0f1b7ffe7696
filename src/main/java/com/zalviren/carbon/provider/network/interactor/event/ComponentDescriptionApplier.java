/*
 * Adapts a Component into an RxJava Function that gives each incoming Description, with the
 * captured component, to EventInteractorImpl.keepComponentAfterDescriptionFetch. It then emits
 * that same component instance in place of the description.
 */
package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Description;

import io.reactivex.functions.Function;

public final class ComponentDescriptionApplier implements Function {
    public final Component component;

    public ComponentDescriptionApplier(Component component) {
        this.component = component;
    }

    /**
     * Passes the description to EventInteractorImpl.keepComponentAfterDescriptionFetch, then
     * emits the stored component instead of it.
     */
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        Component component = this.component;
        // The input arrives as Object because Function is raw, so anything other than a
        // Description fails this cast with ClassCastException.
        EventInteractorImpl.keepComponentAfterDescriptionFetch(component, (Description) obj);
        return component;
    }
}
