package com.drarerex.frame.provider.widget;

/**
 * Produces an output on request, with or without an input.
 *
 * @param <I> input type
 * @param <O> output type
 */
public interface OnAsyncGetter<I, O> {

    default O onGet() {
        return AsyncGetterDefaults.onGetDefault(this);
    }

    default O onGet(I input) {
        return AsyncGetterDefaults.onGetWithArgDefault(this, input);
    }
}
