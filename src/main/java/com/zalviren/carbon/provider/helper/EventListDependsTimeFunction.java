/*
 * An RxJava Function that passes the incoming ArrayList to
 * EventHelper._lambda$getEventListDependsTime$0 and then returns that same list reference.
 */
package com.zalviren.carbon.provider.helper;

import io.reactivex.functions.Function;

import java.util.ArrayList;

public final class EventListDependsTimeFunction implements Function {
    /**
     * Shared stateless instance; the private constructor allows no other instance.
     */
    public static final EventListDependsTimeFunction INSTANCE = new EventListDependsTimeFunction();

    private EventListDependsTimeFunction() {
    }

    @Override
    public final Object apply(Object obj) throws Exception {
        EventHelper._lambda$getEventListDependsTime$0((ArrayList) obj);
        return (ArrayList) obj;
    }
}
