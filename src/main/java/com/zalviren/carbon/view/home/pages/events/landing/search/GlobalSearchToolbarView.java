/*
 * Declares what the global search screen offers the code driving it. It exposes a paginated
 * GlobalSearchItem list with several ways to fill, prepend, insert, append and update items, and
 * view-state switches. It also provides dialogs, snackbars and toasts, and navigation to attendee,
 * connection and map screens. It carries screen data the caller can read back, such as the track
 * list and attendee count, and accepts a timezone acronym.
 */
package com.zalviren.carbon.view.home.pages.events.landing.search;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.ConflictedSession;
import com.zalviren.carbon.model.entity.Map;
import com.zalviren.carbon.model.entity.Region;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragmentView;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;

import java.util.ArrayList;

public interface GlobalSearchToolbarView extends BasePaginatedListFragmentView<GlobalSearchItem> {

    void activityBackPress();

    /**
     * The track list and attendee count come as getter and setter pairs, so a caller can store
     * values on the view and read them back later.
     */
    ArrayList<Track> getTrackList();

    void setTrackList(ArrayList<Track> trackList);

    void setAttendeeCount(int attendeeCount);

    int getAttendeeCount();

    void onErrorState(String message);

    void onErrorState();

    void onNoDataState(String message);

    void onNoDataState();

    void onLoadState();

    void onContentState();

    void onLoadMoreState();

    boolean isInsider();

    boolean onBackPressed();

    int initBackStackCountLimitOnBackPress();

    int getItemCount();

    void notifyAdapter();

    /**
     * insertItem and updateItem return a boolean result, unlike the void list-filling methods.
     */
    boolean insertItem(int position, GlobalSearchItem item);

    /**
     * The raw ArrayList parameters accept lists of any element type, and the showLoading overloads
     * add only a flag to the same call.
     */
    void fillItemList(ArrayList newItemList);

    void fillItemList(ArrayList newItemList, boolean showLoading);

    void addItemListToStart(ArrayList moreItemList);

    void addItemListToStart(ArrayList moreItemList, boolean showLoading);

    void addItemList(ArrayList moreItemList);

    void addItemList(ArrayList newItemList, boolean showLoading);

    void addItemList(int position, ArrayList items);

    /**
     * notifyAdapter is a separate call, available alongside the overloads that take a notify flag.
     */
    void addItemList(int position, ArrayList items, boolean notify);

    boolean updateItem(GlobalSearchItem item);

    boolean updateItem(GlobalSearchItem item, boolean notify);

    void onRetry();

    void onResumeOnReturn();

    void setMenuVisibility(boolean visible);

    boolean isActive();

    void goToHome();

    void checkAction(Attendee attendee);

    void openUserDialog(Attendee item, long eventId);

    void openConnectionDetail(long localUserId);

    void openMapDetail(long eventId, Region region, Map selectedMap, long id, String title);

    /**
     * trackList supplies the choices, and selectedTrackId is a long identifying the current one.
     */
    void showFilterWindow(ArrayList<Track> trackList, final long selectedTrackId);

    void showInfoDialog(String message);

    void showInfoDialog(String title, String message);

    void showInfoDialog(@StringRes int titleRes, @StringRes int messageRes);

    /**
     * These listener parameters are raw OnAsyncSetter, whereas the matching EventLandingView
     * methods use OnAsyncSetter<Integer>.
     */
    void showInfoDialog(String title, String message, OnAsyncSetter listener);

    void showInfoDialog(@StringRes int title, @StringRes int message, OnAsyncSetter listener);

    void showInfoDialog(@StringRes int titleRes);

    void showSessionJoinErrorDialog(String message1, String message2);

    /**
     * Takes a title, a cancel label and the list of conflicting sessions to show.
     */
    void showSessionConflictDialog(String title, String cancelText, ArrayList<ConflictedSession> conflictedSessionList);

    void showErrorDialog(String error);

    void showErrorDialog(String message, OnAsyncSetter listener);

    void showErrorDialog(@StringRes int titleRes);

    void showErrorDialog(@StringRes int title, OnAsyncSetter listener);

    void showSnackbar(String message);

    void showSnackbar(@StringRes int messageRes);

    void showToast(String message);

    void showToast(@StringRes int message);

    void showSnackbarError(String message);

    void showSnackbarError(@StringRes int message);

    void showSnackbarError(String message, boolean retryable);

    void runOnMainThread(Runnable runnable);

    BaseFragment getSelf();

    BaseActivity getBaseActivity();

    int getViewState();

    void setMultiStateFrameLayoutState(int state);

    /**
     * Takes the timezone as an acronym string, not a zone object or offset.
     */
    void setTimezone(String timeZoneAcronym);

}
