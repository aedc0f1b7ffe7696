/*
 * Declares what the event landing screen must offer to the code driving it. That covers state
 * switches for a multi-state layout, info and error dialogs, toasts and snackbars, event setup
 * from an Event, back-press handling and navigation to web, list, live stream and component
 * screens. Being an interface it holds no state, so each call goes straight to whatever view
 * implements it.
 */
package com.zalviren.carbon.view.home.pages.events.landing;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.EventProgress;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.LiveStream;
import com.zalviren.carbon.model.entity.WebItem;
import com.zalviren.carbon.provider.widget.EventLoadingPopupWindow;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

public interface EventLandingView extends BaseToolbarFragmentView {

    void activityBackPress();

    int getViewState();

    BaseActivity getBaseActivity();

    BaseFragment getSelf();

    boolean isActive();

    void showToast(String message);

    void showToast(@StringRes int message);

    void showInfoDialog(String message);

    void showInfoDialog(String title, String message);

    void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes);

    void showInfoDialog(String title, String message, OnAsyncSetter<Integer> listener);

    void showInfoDialog(@StringRes int title, @StringRes int message, OnAsyncSetter<Integer> listener);

    void showInfoDialog(@StringRes int titleRes);

    void showErrorDialog(String message);

    void showErrorDialog(String message, OnAsyncSetter<Integer> listener);

    void showErrorDialog(@StringRes int titleRes);

    void showErrorDialog(@StringRes int title, OnAsyncSetter<Integer> listener);

    void showSnackbar(String message);

    void showSnackbar(@StringRes int messageRes);

    void showSnackbarError(String message);

    void showSnackbarError(@StringRes int message);

    void showSnackbarError(String message, boolean retryable);

    EventLoadingPopupWindow getEventLoadingPopupWindow(boolean isParser);

    /**
     * The returned setter takes EventProgress values, so a caller can push progress into the
     * loading display while work runs; isParser is passed through unchanged.
     */
    OnAsyncSetter<EventProgress> showEventLoading(boolean isParser);

    /**
     * Lets code running off the main thread hand UI work back, since Android views may only be
     * touched on the main thread.
     */
    void runOnMainThread(Runnable runnable);

    /**
     * The three setup methods each take the same Event type, so one loaded event can feed the
     * primary views, the event section and the what's-up section.
     */
    void setupPrimaryViews(Event event);

    void setupEvent(Event event);

    void setupWhatsUp(Event event);

    /**
     * Error, no-data and content states each come in a plain form and an Inner form, and the error
     * and no-data states also take an optional message.
     */
    void onErrorState(String message);

    void onErrorState();

    void onErrorStateInner();

    void onNoDataState(String message);

    void onNoDataState();

    void onNoDataStateInner();

    void onLoadState();

    void onContentState();

    void onContentStateForLanding();

    void onContentStateInner();

    void onLoadMoreState();

    /**
     * Takes a raw int state, the same type getViewState returns, so a saved state can be restored
     * directly.
     */
    void setMultiStateFrameLayoutState(int viewState);

    boolean isInsider();

    /**
     * Returns a boolean result to the caller; the back stack count limit used with it comes from
     * initBackStackCountLimitOnBackPress.
     */
    boolean onBackPressed();

    int initBackStackCountLimitOnBackPress();

    void onRetry();

    void onResumeOnReturn();

    void setMenuVisibility(boolean visible);

    void openWebItem(WebItem webItem);

    void openListItem(Item item);

    void goToHome();

    void openEventsHomeFragment();

    void openLiveStreamDetail(LiveStream item);

    /**
     * Takes both an int id and a long componentId.
     */
    void openComponentDetail(int id, long componentId);
}
