/*
 * Declares what LikerListPresenterImpl and its paginated base can ask of the liker list screen:
 * single-item edits, bulk list fills, the int-based multi-state layout, messages and dialogs, and
 * navigation. In this document the presenter calls only updateItem, with a removed flag, after
 * debouncing attendee events. Many of the state, message and navigation signatures are the same
 * ones WallPostDetailView declares, so both screens share that surface.
 */
package com.zalviren.carbon.view.home.pages.events.wall.likerlist;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.view.home.pages.events.attendeelist.paginated.BasePaginatedAttendeeListView;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * View contract for the liker list. Item and list methods take MiniAttendees.
 */
public interface LikerListView extends BasePaginatedAttendeeListView<MiniAttendee> {

    int getItemCount();

    boolean insertItem(final int position, final MiniAttendee object);

    boolean updateItem(final MiniAttendee object);

    /**
     * Receives the removed flag carried by UpdateMiniAttendeeEvent. LikerListPresenterImpl calls
     * it on the main thread, from a 500 ms timer started when an event is handled.
     */
    boolean updateItem(final MiniAttendee object, boolean removed);

    /**
     * Each bulk method comes with and without isLastPage, so callers that know the final page can
     * say so and others can leave it out.
     */
    void fillItemList(ArrayList<MiniAttendee> attendees, boolean isLastPage);

    void fillItemList(ArrayList<MiniAttendee> attendees);

    void addItemListToStart(ArrayList<MiniAttendee> attendees, boolean isLastPage);

    void addItemListToStart(ArrayList<MiniAttendee> attendees);

    void addItemList(ArrayList<MiniAttendee> attendees, boolean isLastPage);

    void addItemList(ArrayList<MiniAttendee> attendees);

    /**
     * Also takes a position in the list, as insertItem does for a single attendee.
     */
    void addItemList(int position, ArrayList<MiniAttendee> attendees, boolean isLastPage);

    void addItemList(int position, ArrayList<MiniAttendee> attendees);

    void notifyAdapter();

    int getViewState();

    void setMultiStateFrameLayoutState(int state);

    void onLoadState();

    void onLoadMoreState();

    void onContentState();

    void onErrorState(String description);

    void onErrorState();

    void onNoDataState(String description);

    void onNoDataState();

    void showToast(String msg);

    void showToast(@StringRes int stringId);

    void showSnackbar(String msg);

    void showSnackbar(@StringRes int stringId);

    void showSnackbarError(String msg);

    void showSnackbarError(@StringRes int stringId);

    void showSnackbarError(String msg, boolean retry);

    void showInfoDialog(String title, String description);

    void showInfoDialog(@StringRes int titleId, @StringRes int descriptionId);

    void showInfoDialog(String description);

    void showInfoDialog(@StringRes int descriptionId);

    void showInfoDialog(String title, String description, final OnAsyncSetter<Integer> asyncSetter);

    void showInfoDialog(@StringRes int titleId, @StringRes int descriptionId, final OnAsyncSetter<Integer> asyncSetter);

    void showErrorDialog(String errorDescription);

    void showErrorDialog(@StringRes int errorDescriptionId);

    void showErrorDialog(String errorDescription, final OnAsyncSetter<Integer> asyncSetter);

    void showErrorDialog(@StringRes int errorDescriptionId, final OnAsyncSetter<Integer> asyncSetter);

    void setMenuVisibility(boolean visible);

    BaseFragment getSelf();

    BaseActivity getBaseActivity();

    boolean isActive();

    void onRetry();

    void onResumeOnReturn();

    void activityBackPress();

    boolean onBackPressed();

    boolean isInsider();

    void goToHome();

    int initBackStackCountLimitOnBackPress();

    void runOnMainThread(Runnable runnable);
}
