package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.WebItem;

import io.reactivex.functions.Function;

/**
 * Raw Function over a Component. The input is cast to WebItem, so a mismatched upstream type fails
 * with ClassCastException.
 */
public final class ComponentWebItemsApplier implements Function {
    public final Component component;

    public ComponentWebItemsApplier(Component component) {
        this.component = component;
    }

    /**
     * Passes the web item to EventInteractorImpl.keepComponentAfterWebItemFetch, then emits
     * the stored component instead of the item.
     */
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        Component component = this.component;
        EventInteractorImpl.keepComponentAfterWebItemFetch(component, (WebItem) obj);
        return component;
    }
}
