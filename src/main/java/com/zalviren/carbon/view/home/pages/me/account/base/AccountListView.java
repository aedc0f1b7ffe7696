/*
 * Declares what the account list presenter may ask of its screen: change the Account list, switch
 * the multi-state view between loading, content, no-data and error, and show dialogs, snackbars
 * and toasts. AccountListFragment implements it and hands itself to the base class through
 * initBaseView. Methods marked @Override re-declare members already inherited from
 * BaseListFragmentView.
 */
package com.zalviren.carbon.view.home.pages.me.account.base;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.entity.Account;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;

import java.util.ArrayList;

public interface AccountListView extends BaseListFragmentView<Account> {
    @Override
    void activityBackPress();

    /**
     * Most list-change methods come as overload pairs, where the second adds a boolean notify
     * flag; notifyAdapter stands on its own.
     */
    void addItemList(int position, ArrayList<Account> items);

    void addItemList(int position, ArrayList<Account> items, boolean notify);

    @Override
    void addItemList(ArrayList<Account> items);

    void addItemList(ArrayList<Account> items, boolean notify);

    void addItemListToStart(ArrayList<Account> items);

    void addItemListToStart(ArrayList<Account> items, boolean notify);

    @Override
    void fillItemList(ArrayList<Account> items);

    void fillItemList(ArrayList<Account> items, boolean notify);

    /**
     * Gives the hosting activity; AccountListFragment uses it as the context for opening a tapped
     * account's URL.
     */
    BaseActivity getBaseActivity();

    int getItemCount();

    BaseFragment getSelf();

    int getViewState();

    @Override
    int initBackStackCountLimitOnBackPress();

    /**
     * insertItem and updateItem report a boolean result, while the add and fill methods return
     * nothing.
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

    void runOnMainThread(Runnable runnable);

    @Override
    void setMenuVisibility(boolean menuVisible);

    void setMultiStateFrameLayoutState(int state);

    void showErrorDialog(@StringRes int messageRes);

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

    void showSnackbarError(String message, boolean longDuration);

    void showToast(@StringRes int messageRes);

    void showToast(String message);

    boolean updateItem(Account item);

    boolean updateItem(Account item, boolean notify);
}
