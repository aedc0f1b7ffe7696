/*
 * Declares the calls a presenter makes on its view: an info dialog that reports back through a
 * listener, an error snackbar, and switching among loading, load-more and content states, plus
 * retry callbacks.
 */
package com.drarerex.frame.view.base;

import androidx.annotation.StringRes;

import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public interface BaseView extends MultiStateFrameLayout.RetryListener {

    void showInfoDialog(@StringRes int title, @StringRes int message, OnAsyncSetter<Integer> listener);

    void showSnackbarError(String errorMessage);

    void onLoadState();
    void onLoadMoreState();
    void onContentState();

}
