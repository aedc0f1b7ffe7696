/*
 * Declares the view contract for a toolbar fragment that shows a chatkit message list. It joins
 * the base toolbar fragment view with the adapter's selection and load-more callbacks, the input's
 * typing callbacks and the date formatter. It also lists the dialog, snackbar, toast, threading
 * and multi-state calls that callers can make on the view. Implementations receive chatkit events
 * through the listener methods and render results through the rest.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.base;

import androidx.annotation.StringRes;

import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.Date;

public interface BaseMessageListToolbarView extends BaseToolbarFragmentView,
        MessagesListAdapter.SelectionListener, MessagesListAdapter.OnLoadMoreListener,
        MessageInput.TypingListener, DateFormatter.Formatter {

    void notifyAdapter();

    @Override
    void showInfoDialog(@StringRes int title, @StringRes int content,
                        OnAsyncSetter<Integer> onAsyncSetter);

    void showErrorDialog(@StringRes int content, OnAsyncSetter<Integer> onAsyncSetter);

    void showInfoDialog(String title, String content, OnAsyncSetter<Integer> onAsyncSetter);

    void showErrorDialog(String content, OnAsyncSetter<Integer> onAsyncSetter);

    void showInfoDialog(@StringRes int content);

    void showInfoDialog(@StringRes int title, @StringRes int content);

    void showInfoDialog(String content);

    void showInfoDialog(String title, String content);

    void showErrorDialog(@StringRes int content);

    void showErrorDialog(String content);

    boolean isActive();

    void showSnackbarError(@StringRes int content);

    @Override
    void showSnackbarError(String content);

    void showSnackbarError(String content, boolean indefinite);

    void showSnackbar(@StringRes int content);

    void showSnackbar(String content);

    void showToast(@StringRes int message);

    void showToast(String message);

    /**
     * Lets work done off the main thread hand its UI updates back to the main thread.
     */
    void runOnMainThread(Runnable runnable);

    int getViewState();

    BaseActivity getBaseActivity();

    BaseFragment getSelf();

    void setMultiStateFrameLayoutState(int viewState);

    void onErrorState();

    @Override
    void onLoadState();

    @Override
    void onContentState();

    void onNoDataState();

    void onNoDataState(String message);

    void onErrorState(String message);

    @Override
    void onLoadMoreState();

    @Override
    void onResumeOnReturn();

    @Override
    void onRetry();

    @Override
    void activityBackPress();

    boolean onBackPressed();

    @Override
    int initBackStackCountLimitOnBackPress();

    @Override
    boolean isInsider();

    @Override
    void setMenuVisibility(boolean visible);

    /**
     * Called by the chatkit adapter when the list needs older items; totalItemsCount is the number
     * already loaded.
     */
    @Override
    void onLoadMore(int page, int totalItemsCount);

    /**
     * count is the number of messages currently selected, so zero means nothing is selected.
     */
    @Override
    void onSelectionChanged(int count);

    @Override
    void onStartTyping();

    @Override
    void onStopTyping();

    /**
     * Returns the text chatkit shows for the given date.
     */
    @Override
    String format(Date date);
}
