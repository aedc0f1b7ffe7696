package com.drarerex.frame.provider.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * The default answers of {@link OnAsyncGetter}: nothing without an input, the no-input answer
 * with one; lists are empty unless given.
 */
public final class AsyncGetterDefaults {

    private AsyncGetterDefaults() {
    }

    public static <I, O> O onGetDefault(OnAsyncGetter<I, O> getter) {
        return null;
    }

    public static <I, O> O onGetWithArgDefault(OnAsyncGetter<I, O> getter, I input) {
        return getter.onGet();
    }

    public static <I, O> List<O> onGetListDefault(OnAsyncGetter<I, O> getter) {
        return new ArrayList<>();
    }

    public static <I, O> List<O> onGetListWithArgDefault(OnAsyncGetter<I, O> getter, I input) {
        return onGetListDefault(getter);
    }
}
