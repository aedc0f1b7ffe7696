package com.drarerex.frame.provider.widget;

/**
 * Produces a result on request, with or without an input.
 *
 * @param <O> result type
 * @param <I> input type
 */
public interface OnAsyncGetter<O, I> {

    default O onGet() {
        return AsyncGetterDefaults.onGetDefault(this);
    }

    O onGet(I input);
}
