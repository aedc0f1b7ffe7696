package com.drarerex.frame.provider.widget;

import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.view.base.BaseView;

import io.reactivex.observers.DisposableCompletableObserver;

/**
 * Routes a completable's end to its view: the content state on completion (when asked), and the
 * error as a snackbar, as the offline message when the device is offline.
 */
public class WorkerDisposableCompletableObserver extends DisposableCompletableObserver {

    protected final String TAG = getClass().getSimpleName();

    private final BaseView view;
    private final boolean changeContentStateOnComplete;

    public WorkerDisposableCompletableObserver(BaseView view, boolean changeContentStateOnComplete) {
        this.view = view;
        this.changeContentStateOnComplete = changeContentStateOnComplete;
    }

    @Override
    public void onComplete() {
        if (changeContentStateOnComplete && view != null) {
            view.onContentState();
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(TAG, "onError: ", e);
        if (view != null) {
            view.showSnackbarError(OfflineErrorManager.getErrorMessage(e));
        }
    }
}
