/*
 * A Callable that keeps one InternalLinkItem and passes it to
 * OpenUrlItemHelper._lambda$openInternalLinkItem$0 only when call() runs. It then returns that
 * same item so it can flow downstream.
 */
package com.zalviren.carbon.provider.helper;

import com.zalviren.carbon.model.entity.InternalLinkItem;

import java.util.concurrent.Callable;

public final class OpenInternalLinkCallable implements Callable {
    public final InternalLinkItem internalLinkItem;

    public OpenInternalLinkCallable(InternalLinkItem internalLinkItem) {
        this.internalLinkItem = internalLinkItem;
    }

    @Override
    public final Object call() throws Exception {
        InternalLinkItem internalLinkItem = this.internalLinkItem;
        OpenUrlItemHelper._lambda$openInternalLinkItem$0(internalLinkItem);
        return internalLinkItem;
    }
}
