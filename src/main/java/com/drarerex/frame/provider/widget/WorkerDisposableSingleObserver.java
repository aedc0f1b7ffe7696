/*
 * An RxJava single observer that reports to a BaseView. Success may switch the view to its content
 * state; an error is logged, turned into a message by OfflineErrorManager and passed to
 * onError(String), which may switch to content and may show the message in a snackbar. Every view
 * call is skipped when the view is null.
 */
package com.drarerex.frame.provider.widget;

import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.manager.OfflineErrorManager;
import com.drarerex.frame.view.base.BaseView;

import io.reactivex.observers.DisposableSingleObserver;

/**
 * Routes a single's result to its view: the content state on success (when asked), and the
 * error as a snackbar (unless turned off), as the offline message when the device is offline; on
 * failure the content state too, when asked.
 */
public class WorkerDisposableSingleObserver<T> extends DisposableSingleObserver<T> {

    private static final String LOG_TAG = "WorkerDisposableSingleObserver";

    private final BaseView workerView;
    private final boolean changeContentStateOnSuccess;
    private final boolean changeContentStateOnFail;
    private final boolean showErrorOnFail;

    public WorkerDisposableSingleObserver(BaseView view, boolean changeContentStateOnSuccess) {
        // Errors are shown by default.
        this(view, changeContentStateOnSuccess, true);
    }

    public WorkerDisposableSingleObserver(BaseView view, boolean changeContentStateOnSuccess, boolean showErrorOnFail) {
        // The content state is left as it is on failure.
        this(view, changeContentStateOnSuccess, false, showErrorOnFail);
    }

    public WorkerDisposableSingleObserver(BaseView view, boolean changeContentStateOnSuccess,
                                          boolean changeContentStateOnFail, boolean showErrorOnFail) {
        this.workerView = view;
        this.changeContentStateOnSuccess = changeContentStateOnSuccess;
        this.changeContentStateOnFail = changeContentStateOnFail;
        this.showErrorOnFail = showErrorOnFail;
    }

    @Override
    public void onSuccess(T t) {
        if (changeContentStateOnSuccess && workerView != null) {
            workerView.onContentState();
        }
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(LOG_TAG, "onError: ", e);
        // The string overload is public, so a caller can report its own message through the same
        // flags.
        onError(OfflineErrorManager.getErrorMessage(e));
    }

    public void onError(String errorMessage) {
        // The two flags are checked independently: with both true the view goes to its content
        // state and then shows the snackbar.
        if (changeContentStateOnFail && workerView != null) {
            workerView.onContentState();
        }
        if (showErrorOnFail && workerView != null) {
            workerView.showSnackbarError(errorMessage);
        }
    }
}
