/*
 * Declares what the shake presenter can ask of its screen. updateShakeHandling is the one method
 * added here: ShakeFragment implements it by registering or unregistering its accelerometer
 * listener with the sensor manager. The remaining members restate the base toolbar-fragment view
 * surface, covering content, loading, error and no-data states, dialogs, snackbars, toasts, back
 * handling and running work on the main thread.
 */
package com.zalviren.carbon.view.home.pages.shake;

import androidx.annotation.StringRes;

import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

public interface ShakeView extends BaseToolbarFragmentView {
  /**
   * true registers the shake listener and false unregisters it. ShakeFragment does nothing here
   * when the device has no sensor service.
   */
  void updateShakeHandling(boolean enabled);

  /**
   * Members marked as overrides redeclare BaseToolbarFragmentView methods with the same
   * signatures.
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

  void setMultiStateFrameLayoutState(int state);

  void showErrorDialog(@StringRes int messageResId);

  /**
   * An overload with an OnAsyncSetter reports an Integer back to the caller through that callback
   * once the dialog produces one.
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
   * The extra boolean flag is passed through as given; the implementation decides what it means.
   */
  void showSnackbarError(String message, boolean flag);

  void showToast(@StringRes int messageResId);

  void showToast(String message);

}
