/*
 * Maps a fetched List to the captured Component by calling
 * EventInteractorImpl.keepComponentAfterSixthListFetch with both. apply then returns that same
 * component instance.
 */
package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Component;

import io.reactivex.functions.Function;

import java.util.List;

public final class ComponentRegionsApplier implements Function {
    public final Component component;

    public ComponentRegionsApplier(Component component) {
        this.component = component;
    }

    /**
     * Emits the stored component, not the list, after
     * EventInteractorImpl.keepComponentAfterSixthListFetch receives both.
     */
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        Component component = this.component;
        // Only the List type is checked at runtime; element types pass through unchecked.
        EventInteractorImpl.keepComponentAfterSixthListFetch(component, (List) obj);
        return component;
    }
}
