/*
 * Declares what the WhatsUp presenter can ask of its list screen: filling and updating the card
 * list, scrolling, navigation, dialogs, snackbars and toasts.
 */
package com.zalviren.carbon.view.home.pages.events.whatsup;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.base.WhatsUpItem;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;

import java.util.ArrayList;

/**
 * Typed to WhatsUpItem, so the inherited list operations work on cards of that type.
 */
public interface WhatsUpView extends BaseListFragmentView<WhatsUpItem> {

    @Override
    void activityBackPress();

    void addItemList(int index, ArrayList arrayList);

    void addItemList(int index, ArrayList arrayList, boolean isNotify);

    @Override
    void addItemList(ArrayList arrayList);

    void addItemList(ArrayList arrayList, boolean isNotify);

    void addItemListToStart(ArrayList arrayList);

    void addItemListToStart(ArrayList arrayList, boolean isNotify);

    /**
     * The presenter calls this once with the complete stack built by its card chain.
     */
    @Override
    void fillItemList(ArrayList arrayList);

    void fillItemList(ArrayList arrayList, boolean isNotify);

    /**
     * The presenter checks whether this is a HomeActivity to choose how to open the me page.
     */
    BaseActivity getBaseActivity();

    int getItemCount();

    BaseFragment getSelf();

    int getViewState();

    @Override
    int initBackStackCountLimitOnBackPress();

    /**
     * Called when the event lookup has failed twice, and before the me page is opened from outside
     * HomeActivity.
     */
    void goToHome();

    /**
     * The presenter passes 1 three seconds after filling the list, to bring the second card into
     * view.
     */
    void goToSelectedPosition(int pos);

    boolean insertItem(int index, WhatsUpItem object);

    boolean isActive();

    @Override
    boolean isInsider();

    /**
     * When this returns true, the presenter skips that automatic scroll.
     */
    boolean isScrolled();

    void notifyAdapter();

    boolean onBackPressed();

    @Override
    void onContentState();

    void onErrorState();

    void onErrorState(String str);

    @Override
    void onLoadMoreState();

    @Override
    void onLoadState();

    void onNoDataState();

    void onNoDataState(String str);

    @Override
    void onResumeOnReturn();

    @Override
    void onRetry();

    /**
     * Receives the announcement component's id and its event location's timezone.
     */
    void openAnnouncementPage(long componentId, String eventTimeZone);

    void runOnMainThread(Runnable runnable);

    @Override
    void setMenuVisibility(boolean isVisible);

    void setMultiStateFrameLayoutState(int state);

    void showErrorDialog(@StringRes int i);

    void showErrorDialog(@StringRes int i, OnAsyncSetter<Integer> onAsyncSetterIntegerListener);

    void showErrorDialog(String str);

    void showErrorDialog(String str, OnAsyncSetter<Integer> onAsyncSetterIntegerListener);

    void showInfoDialog(@StringRes int i);

    void showInfoDialog(@StringRes int i, @StringRes int i1);

    @Override
    void showInfoDialog(@StringRes int i, @StringRes int i1, OnAsyncSetter<Integer> onAsyncSetterIntegerListener);

    void showInfoDialog(String str);

    void showInfoDialog(String str, String str1);

    void showInfoDialog(String str, String str1, OnAsyncSetter<Integer> onAsyncSetterIntegerListener);

    void showSnackbar(@StringRes int i);

    void showSnackbar(String str);

    void showSnackbarError(@StringRes int i);

    @Override
    void showSnackbarError(String str);

    void showSnackbarError(String str, boolean isShowRetry);

    void showToast(@StringRes int i);

    void showToast(String str);

    boolean updateItem(WhatsUpItem objectItem);

    /**
     * The presenter passes true when an attendee update reports a removal or the object is banned.
     */
    boolean updateItem(WhatsUpItem objectItem, boolean isRemoved);
}
