package com.drarerex.frame.provider.widget;

import java.util.List;

/**
 * Receives a result later; implement only the callback you need.
 */
public interface OnAsyncSetter<T> {

    default void onObjectResult(T result) {
    }

    default void onIntegerResult(int result) {
    }

    default void onListResult(List<T> result) {
    }

    default void onStringResult(String result) {
    }

    default void onVoid() {
    }
}
