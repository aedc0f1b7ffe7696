/*
 * Contract the event overview presenter drives. It has screen-specific callbacks for closing the
 * screen, the invite-only dialog, overview text, join button visibility and event detail. It also
 * declares the base fragment's state, dialog, snackbar and toast methods.
 */
package com.zalviren.carbon.view.home.pages.events.overview;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.entity.Description;
import com.zalviren.carbon.model.entity.Event;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

/**
 * View for EventOverview fragment.
 */

public interface EventOverviewView extends BaseToolbarFragmentView {
    /**
     * The presenter calls this before posting navigation events, so the screen is gone before the
     * next page opens.
     */
    void closeEventOverviewScreen();

    /**
     * The presenter passes EventHelper.isEventCommunity(event), so the dialog can offer the
     * community variant.
     */
    void showInviteOnlyDialog(boolean hasCommunity);

    void updateEventOverview(Description description);

    /**
     * The presenter passes the negation of "attended", and false when the check fails.
     */
    void updateButtonJoinVisibility(boolean isVisible);

    /**
     * Called with the resolved event before the attendance query runs.
     */
    void updateEventDetail(Event event);

    @Override
    void activityBackPress();

    BaseActivity getBaseActivity();

    BaseFragment getSelf();

    int getViewState();

    @Override
    int initBackStackCountLimitOnBackPress();

    boolean isActive();

    @Override
    boolean isInsider();

    boolean onBackPressed();

    @Override
    void onContentState();

    void onErrorState();

    void onErrorState(String message);

    @Override
    void onLoadMoreState();

    @Override
    void onLoadState();

    /**
     * The presenter calls this when the attendance check fails, to leave the screen.
     */
    void onNavigationClick();

    void onNoDataState();

    void onNoDataState(String message);

    @Override
    void onResumeOnReturn();

    @Override
    void onRetry();

    void runOnMainThread(Runnable runnable);

    @Override
    void setMenuVisibility(boolean menuVisible);

    void setMultiStateFrameLayoutState(int state);

    void showErrorDialog(@StringRes int messageRes);

    void showErrorDialog(@StringRes int messageRes, OnAsyncSetter<Integer> callback);

    void showErrorDialog(String message);

    void showErrorDialog(String message, OnAsyncSetter<Integer> callback);

    void showInfoDialog(@StringRes int messageRes);

    void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes);

    @Override
    void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes, OnAsyncSetter<Integer> callback);

    void showInfoDialog(String message);

    void showInfoDialog(String title, String message);

    void showInfoDialog(String title, String message, OnAsyncSetter<Integer> callback);

    void showSnackbar(@StringRes int messageRes);

    void showSnackbar(String message);

    void showSnackbarError(@StringRes int messageRes);

    @Override
    void showSnackbarError(String message);

    /**
     * The presenter uses isSuccess = true to show a success message, after contacting the planner,
     * through the error-snackbar path.
     */
    void showSnackbarError(String message, boolean isSuccess);

    void showToast(@StringRes int messageRes);

    void showToast(String message);
}
