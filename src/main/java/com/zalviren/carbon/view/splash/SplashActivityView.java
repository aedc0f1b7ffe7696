/*
 * Declares what SplashActivityPresenterImpl calls on the splash activity: the two destinations
 * goToHome and goToWelcome, the update prompt, and the dialog, snackbar, toast and layout-state
 * methods it shares with other activity views. Methods marked @Override repeat declarations from
 * BaseActivityView.
 */
package com.zalviren.carbon.view.splash;

import androidx.annotation.StringRes;

import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.activity.BaseActivityView;

import io.reactivex.Completable;

public interface SplashActivityView extends BaseActivityView {

  @Override
  BaseActivity getSelfActivity();

  int getViewState();

  /**
   * The presenter calls this when the startup checks pass, or when they fail only with server or
   * offline errors.
   */
  void goToHome();

  /**
   * The presenter calls this for any other startup failure, including an invalid session.
   */
  void goToWelcome();

  void goToSplash();

  boolean isActive();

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
  void onRetry();

  void runOnMainThread(Runnable runnable);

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

  void showSnackbarError(@StringRes int messageRes);

  @Override
  void showSnackbarError(String message);

  void showSnackbarError(String message, boolean persistent);

  void showToast(@StringRes int messageRes);

  void showToast(String message);

  /**
   * Returns a Completable that the presenter waits on; when it completes, startup continues with
   * the Firebase login check, and an error that is neither a server nor an offline error ends on
   * the welcome screen.
   */
  Completable showUpdateAppDialog(String storeUrl);
}
