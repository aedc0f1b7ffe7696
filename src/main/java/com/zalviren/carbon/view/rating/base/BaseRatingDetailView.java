/*
 * Declares what the rating detail presenter can call on its fragment: going back, dialogs,
 * snackbars, toasts and switching the multi-state layout. Methods marked @Override repeat
 * declarations from BaseFragmentView, and the rest are added here. BaseRatingDetailFragment
 * implements it and defines onBackClick itself.
 */
package com.zalviren.carbon.view.rating.base;

import androidx.annotation.StringRes;

import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.BaseFragmentView;

public interface BaseRatingDetailView extends BaseFragmentView {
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

  /**
   * The fragment implements this to hide the keyboard and then perform the activity back press;
   * submit also finishes through it.
   */
  void onBackClick();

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

  void setMultiStateFrameLayoutState(int state);

  void showErrorDialog(@StringRes int messageRes);

  void showErrorDialog(@StringRes int messageRes, OnAsyncSetter<Integer> onAsyncSetter);

  void showErrorDialog(String message);

  void showErrorDialog(String message, OnAsyncSetter<Integer> onAsyncSetter);

  void showInfoDialog(@StringRes int messageRes);

  void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes);

  @Override
  void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes, OnAsyncSetter<Integer> onAsyncSetter);

  void showInfoDialog(String message);

  void showInfoDialog(String title, String message);

  void showInfoDialog(String title, String message, OnAsyncSetter<Integer> onAsyncSetter);

  void showSnackbar(@StringRes int messageRes);

  void showSnackbar(String message);

  /**
   * The fragment uses this overload to report a rating below its minimum.
   */
  void showSnackbarError(@StringRes int messageRes);

  @Override
  void showSnackbarError(String message);

  void showSnackbarError(String message, boolean persistent);

  void showToast(@StringRes int messageRes);

  void showToast(String message);
}
