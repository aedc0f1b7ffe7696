package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Component;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Raw Function that stores a Component. apply() casts its input to List, so any other type throws
 * ClassCastException.
 */
public final class ComponentAnnouncementsApplier implements Function {
    public final Component component;

    public ComponentAnnouncementsApplier(Component component) {
        this.component = component;
    }

    /**
     * Emits the stored component, not the incoming list. Downstream steps always receive the
     * component after EventInteractorImpl.keepComponentAfterSecondListFetch ran.
     */
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        Component component = this.component;
        EventInteractorImpl.keepComponentAfterSecondListFetch(component, (List) obj);
        return component;
    }
}
