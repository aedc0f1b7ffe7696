package com.drarerex.frame.provider.widget;

import com.drarerex.frame.provider.helper.Logger;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * A single observer with nothing to do on success; errors are logged.
 */
public class FrameSingleObserver<T> extends DisposableSingleObserver<T> {

    private static final String LOG_TAG = "FrameSingleObserver";

    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(LOG_TAG, "onError: ", e);
    }
}
