/*
 * Declares what an agenda toolbar screen offers the code that drives it: building the day calendar
 * from calendar items with a selected tab, setting up the view pager, filling the toolbar title
 * and track list, and switching among content, loading, load-more, error and no-data states. It
 * also groups the user feedback calls (toasts, snackbars, error and info dialogs) and back-press
 * handling. Members marked @Override restate methods of BaseToolbarFragmentView or its supertypes,
 * so implementations must satisfy both contracts.
 */
package com.zalviren.carbon.view.home.pages.events.agenda;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.entity.CalendarItem;
import com.zalviren.carbon.model.entity.Track;
import com.drarerex.frame.model.Day;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

import io.reactivex.Completable;

import java.util.ArrayList;

public interface AgendaToolbarView extends BaseToolbarFragmentView {

    void initCalendar(ArrayList<CalendarItem> list, int selectedTabPosition);

    /**
     * Returns an RxJava Completable, so callers that need the pager in place should continue from
     * its completion rather than straight after this call returns.
     */
    Completable setupViewPager(long timestamp, boolean fromUser, Day activeDay);

    BaseFragment getSelf();

    boolean isActive();

    void setToolbarData(String title, ArrayList<Track> list);

    void runOnMainThread(Runnable runnable);

    BaseActivity getBaseActivity();

    int getViewState();

    @Override
    boolean isInsider();

    void showInfoDialog(String message);

    void showToast(@StringRes int textRes);

    void showToast(String message);

    void showSnackbar(@StringRes int textRes);

    void showSnackbar(String title);

    void showSnackbarError(@StringRes int textRes);

    @Override
    void showSnackbarError(String title);

    void showSnackbarError(String title, boolean clickToClose);

    void onErrorState(String title);

    void onErrorState();

    void onNoDataState(String title);

    void onNoDataState();

    void setMultiStateFrameLayoutState(int stage);

    void showErrorDialog(@StringRes int msgRes);

    void showErrorDialog(String msg);

    /**
     * Dialog variants that take an OnAsyncSetter<Integer> hand the dialog's outcome back as an
     * Integer through that callback instead of returning it.
     */
    void showErrorDialog(String msg, OnAsyncSetter<Integer> callback);

    void showErrorDialog(@StringRes int TitleRes, OnAsyncSetter<Integer> callback);

    void showInfoDialog(@StringRes int titleRes);

    void showInfoDialog(String title, String msg);

    void showInfoDialog(String title, String msg, OnAsyncSetter<Integer> callback);

    void showInfoDialog(@StringRes int titleRes, @StringRes int msgRes);

    @Override
    void showInfoDialog(@StringRes int titleRes, @StringRes int msgRes, OnAsyncSetter<Integer> callback);

    @Override
    void onContentState();

    @Override
    void onLoadMoreState();

    @Override
    void onLoadState();

    @Override
    void onRetry();

    @Override
    void onResumeOnReturn();

    @Override
    void setMenuVisibility(boolean visible);

    @Override
    void activityBackPress();

    boolean onBackPressed();

    @Override
    int initBackStackCountLimitOnBackPress();
}
