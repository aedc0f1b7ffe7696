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

    public static <O, I> O onGetDefault(OnAsyncGetter<O, I> getter) {
        return null;
    }

    public static <O, I> O onGetWithArgDefault(OnAsyncGetter<O, I> getter, I input) {
        return getter.onGet();
    }

    public static <O, I> List<O> onGetListDefault(OnAsyncGetter<O, I> getter) {
        return new ArrayList<>();
    }

    public static <O, I> List<O> onGetListWithArgDefault(OnAsyncGetter<O, I> getter, I input) {
        return onGetListDefault(getter);
    }
}
