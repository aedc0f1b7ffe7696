/*
 * Casts its input to a List, hands it to FirestoreInteractorImpl.handleList and returns the very
 * same instance, so the stream's value passes through unchanged.
 */
package com.zalviren.carbon.provider.manager.firestore;

import io.reactivex.functions.Function;

import java.util.List;

public final class ListPassThroughFunction
        implements Function {

    public static final ListPassThroughFunction INSTANCE = new ListPassThroughFunction();

    private ListPassThroughFunction() {
    }

    @Override
    public final Object apply(Object it) throws Exception {
        List list = (List) it;
        FirestoreInteractorImpl.handleList(list);
        return list;
    }
}
