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

    private static final String LOG_TAG = "WorkerDisposableCompletableObserver";

    private final BaseView workerView;
    private final boolean changeContentStateOnComplete;

    public WorkerDisposableCompletableObserver(BaseView view, boolean changeContentStateOnComplete) {
        this.workerView = view;
        this.changeContentStateOnComplete = changeContentStateOnComplete;
    }

    @Override
    public void onComplete() {
        if (changeContentStateOnComplete && workerView != null) {
            workerView.onContentState();
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(LOG_TAG, "onError: ", e);
        if (workerView != null) {
            workerView.showSnackbarError(OfflineErrorManager.getErrorMessage(e));
        }
    }
}
