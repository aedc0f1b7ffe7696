/*
 * Declares what the conversation detail screen exposes to its caller. It covers the usual toolbar
 * fragment dialogs, snackbars, toasts, threading and multi-state layout calls. It adds three calls
 * specific to this screen, which deliver the loaded conversation, its mute state and its
 * participants. ConversationDetailFragment implements it and renders each result.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.detail;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.entity.Connection;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

import java.util.ArrayList;

public interface ConversationDetailView extends BaseToolbarFragmentView {

    void setMultiStateFrameLayoutState(int viewState);

    BaseFragment getSelf();

    int getViewState();

    BaseActivity getBaseActivity();

    /**
     * Takes the mute flag; the fragment shows it inverted on a notification switch and only then
     * lets the user toggle it.
     */
    void updateConversationMute(boolean muted);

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
     * Runs the runnable on the main thread, for updates started from other threads.
     */
    void runOnMainThread(Runnable runnable);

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
     * Each call replaces the shown member list with one built from these connections.
     */
    void fillParticipantList(ArrayList<Connection> connections);

    /**
     * Stores the conversation that the add-member and report actions later use.
     */
    void setConversation(Conversation conversation);
}
