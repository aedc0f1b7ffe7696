package com.drarerex.frame.provider.widget;

import com.drarerex.frame.provider.helper.Logger;

import io.reactivex.observers.DisposableCompletableObserver;

/**
 * A completable observer with nothing to do on completion; errors are logged.
 */
public class FrameCompletableObserver extends DisposableCompletableObserver {

    protected final String TAG = getClass().getSimpleName();

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(TAG, "onError: ", e);
    }
}
