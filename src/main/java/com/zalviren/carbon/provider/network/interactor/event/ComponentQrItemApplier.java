package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.QrItem;

import io.reactivex.functions.Function;

/**
 * Raw Function over a Component. The input is cast to QrItem, so a mismatched upstream type fails
 * with ClassCastException.
 */
public final class ComponentQrItemApplier implements Function {
    public final Component component;

    public ComponentQrItemApplier(Component component) {
        this.component = component;
    }

    /**
     * Passes the QR item to EventInteractorImpl.keepComponentAfterQrItemFetch, then emits
     * the stored component instead of the item.
     */
    @Override // io.reactivex.functions.Function
    public final Object apply(Object obj) throws Exception {
        Component component = this.component;
        EventInteractorImpl.keepComponentAfterQrItemFetch(component, (QrItem) obj);
        return component;
    }
}
