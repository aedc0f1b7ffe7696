/*
 * Runs FirestoreInteractorImpl.handleMessageList on the stored list only when call runs, then
 * returns that same list object.
 */
package com.zalviren.carbon.provider.manager.firestore;

import java.util.List;
import java.util.concurrent.Callable;

public final class PrepareMessageListCallable
        implements Callable {

    public final List list;

    public PrepareMessageListCallable(List list) {
        this.list = list;
    }

    @Override
    public final Object call() throws Exception {
        List list = this.list;
        FirestoreInteractorImpl.handleMessageList(list);
        return this.list;
    }
}
