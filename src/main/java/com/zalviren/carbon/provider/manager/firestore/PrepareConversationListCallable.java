/*
 * Defers FirestoreInteractorImpl.handleConversationList on the stored list until call runs, then
 * returns that same list object to the caller.
 */
package com.zalviren.carbon.provider.manager.firestore;

import java.util.List;
import java.util.concurrent.Callable;

public final class PrepareConversationListCallable
        implements Callable {

    public final List list;

    public PrepareConversationListCallable(List list) {
        this.list = list;
    }

    @Override
    public final Object call() throws Exception {
        List list = this.list;
        FirestoreInteractorImpl.handleConversationList(list);
        return this.list;
    }
}
