package com.drarerex.frame.provider.widget;

import com.drarerex.frame.provider.helper.Logger;

import io.reactivex.observers.DisposableCompletableObserver;

/**
 * A completable observer with nothing to do on completion; errors are logged.
 */
public class FrameCompletableObserver extends DisposableCompletableObserver {

    private static final String LOG_TAG = "FrameCompletableObserver";

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(LOG_TAG, "onError: ", e);
    }
}
