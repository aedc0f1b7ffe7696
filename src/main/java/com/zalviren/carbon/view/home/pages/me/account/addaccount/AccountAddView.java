/*
 * Defines what the presenter can ask of the account-add screen. It covers list changes on Account
 * items, switches between load, content, no-data and error states, and user messages by dialog,
 * snackbar and toast. Messages can be passed as string resources or plain strings.
 * AccountAddFragment implements it through its list base class.
 */
package com.zalviren.carbon.view.home.pages.me.account.addaccount;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.entity.Account;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;

import java.util.ArrayList;

public interface AccountAddView extends BaseListFragmentView<Account> {
    @Override
    void activityBackPress();

    /**
     * Inserts a batch at a given index; the overload with a boolean adds a notify flag, and
     * notifyAdapter is a separate call.
     */
    void addItemList(int position, ArrayList<Account> items);

    void addItemList(int position, ArrayList<Account> items, boolean notify);

    @Override
    void addItemList(ArrayList<Account> items);

    void addItemList(ArrayList<Account> items, boolean notify);

    /**
     * Puts a batch before the current items instead of after them.
     */
    void addItemListToStart(ArrayList<Account> items);

    void addItemListToStart(ArrayList<Account> items, boolean notify);

    /**
     * Fills the list with the given items, unlike the addItemList methods, which add to it.
     */
    @Override
    void fillItemList(ArrayList<Account> items);

    void fillItemList(ArrayList<Account> items, boolean notify);

    BaseActivity getBaseActivity();

    int getItemCount();

    /**
     * Declared with a raw BaseFragment, while the fragment returns BaseFragment<?, ?>.
     */
    BaseFragment getSelf();

    int getViewState();

    @Override
    int initBackStackCountLimitOnBackPress();

    /**
     * Reports whether the insert at the given index happened.
     */
    boolean insertItem(int position, Account item);

    boolean isActive();

    @Override
    boolean isInsider();

    void notifyAdapter();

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

    /**
     * Lets callers run UI work on the main thread through the view.
     */
    void runOnMainThread(Runnable runnable);

    @Override
    void setMenuVisibility(boolean menuVisible);

    /**
     * Sets the layout state by a raw int, alongside the named onXState methods.
     */
    void setMultiStateFrameLayoutState(int state);

    void showErrorDialog(@StringRes int messageRes);

    /**
     * The OnAsyncSetter<Integer> overloads return an Integer from the dialog to the caller.
     */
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

    void showSnackbarError(String message, boolean isLong);

    void showToast(@StringRes int messageRes);

    void showToast(String message);

    /**
     * Returns whether the item was updated; the second overload adds the notify flag.
     */
    boolean updateItem(Account item);

    boolean updateItem(Account item, boolean notify);
}
