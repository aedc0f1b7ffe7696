/*
 * Declares what a settings presenter can ask of its screen. The three methods that belong to this
 * screen are leaving for the splash screen, launching a Google sign-in intent, and asking the user
 * for a password asynchronously. The rest restates the base toolbar-fragment view surface: state
 * switching, dialogs, snackbars, toasts and back handling.
 */
package com.zalviren.carbon.view.home.pages.me.settings;

import android.content.Intent;

import androidx.annotation.StringRes;

import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

import io.reactivex.Single;

public interface SettingsView extends BaseToolbarFragmentView {
    void goToSplash();

    /**
     * The caller builds the sign-in intent and the view only launches it.
     */
    void signInGooglePlus(Intent signInIntent);

    /**
     * The Single emits the entered password once, or an error. Nothing happens until the caller
     * subscribes.
     */
    Single<String> getPasswordFromUser();

    /**
     * Members marked as overrides redeclare methods of BaseToolbarFragmentView without changing
     * their signatures.
     */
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

    void onNoDataState();

    void onNoDataState(String message);

    @Override
    void onResumeOnReturn();

    @Override
    void onRetry();

    void runOnMainThread(Runnable runnable);

    @Override
    void setMenuVisibility(boolean menuVisible);

    /**
     * The state value is an int code, the same kind of value that getViewState returns.
     */
    void setMultiStateFrameLayoutState(int state);

    void showErrorDialog(@StringRes int messageResId);

    /**
     * Overloads taking an OnAsyncSetter report an Integer back to the caller through that
     * callback.
     */
    void showErrorDialog(@StringRes int messageResId, OnAsyncSetter<Integer> onAsyncSetter);

    void showErrorDialog(String message);

    void showErrorDialog(String message, OnAsyncSetter<Integer> onAsyncSetter);

    void showInfoDialog(@StringRes int messageResId);

    void showInfoDialog(@StringRes int titleResId, @StringRes int messageResId);

    @Override
    void showInfoDialog(@StringRes int titleResId, @StringRes int messageResId, OnAsyncSetter<Integer> onAsyncSetter);

    void showInfoDialog(String message);

    void showInfoDialog(String title, String message);

    void showInfoDialog(String title, String message, OnAsyncSetter<Integer> onAsyncSetter);

    void showSnackbar(@StringRes int messageResId);

    void showSnackbar(String message);

    void showSnackbarError(@StringRes int messageResId);

    @Override
    void showSnackbarError(String message);

    /**
     * The extra boolean flag is passed on as given; its meaning belongs to the implementation.
     */
    void showSnackbarError(String message, boolean flag);

    void showToast(@StringRes int messageResId);

    void showToast(String message);

}
