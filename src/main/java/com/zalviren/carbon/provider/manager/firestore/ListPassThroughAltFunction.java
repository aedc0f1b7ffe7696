/*
 * Casts its input to a List, passes it to FirestoreInteractorImpl.handleListAlt and returns that
 * same list instance, so used as a map step it keeps the stream's value unchanged.
 */
package com.zalviren.carbon.provider.manager.firestore;

import io.reactivex.functions.Function;

import java.util.List;

public final class ListPassThroughAltFunction
        implements Function {

    public static final ListPassThroughAltFunction INSTANCE = new ListPassThroughAltFunction();

    private ListPassThroughAltFunction() {
    }

    @Override
    public final Object apply(Object it) throws Exception {
        List list = (List) it;
        FirestoreInteractorImpl.handleListAlt(list);
        return list;
    }

}
