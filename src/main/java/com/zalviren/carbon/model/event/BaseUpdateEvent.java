/*
 * Immutable carrier of one changed object and a flag saying whether it was removed; subclasses fix
 * the object type.
 */
package com.zalviren.carbon.model.event;

public class BaseUpdateEvent<T> {

    private final T object;
    private final boolean isRemoved;

    /**
     * Delegates with isRemoved false, so an event built this way always means an update.
     */
    public BaseUpdateEvent(T object) {
        this(object, false);
    }

    public BaseUpdateEvent(T object, boolean isRemoved) {
        this.object = object;
        this.isRemoved = isRemoved;
    }

    public T getObject() {
        return object;
    }

    public boolean isRemoved() {
        return isRemoved;
    }
}
