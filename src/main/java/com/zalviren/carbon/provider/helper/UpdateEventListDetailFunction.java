/*
 * An RxJava Function that passes the incoming List to
 * EventHelper._lambda$updateEventListDetailFromRealmAsync$10 and returns that same list reference.
 */
package com.zalviren.carbon.provider.helper;

import io.reactivex.functions.Function;

import java.util.List;

public final class UpdateEventListDetailFunction implements Function {
    /**
     * Shared stateless instance; the private constructor allows no other instance.
     */
    public static final UpdateEventListDetailFunction INSTANCE = new UpdateEventListDetailFunction();

    private UpdateEventListDetailFunction() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        EventHelper._lambda$updateEventListDetailFromRealmAsync$10((List) obj);
        return (List) obj;
    }
}
