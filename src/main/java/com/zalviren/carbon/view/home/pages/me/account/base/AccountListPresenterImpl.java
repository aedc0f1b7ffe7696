/*
 * Shows the signed-in user's saved accounts and saves edits or deletions of them. Both operations
 * go through saveAccounts, which changes the session user's account list in place, keeps a copy of
 * the earlier contents and sends the user to the server. On success the list is rebuilt from the
 * session. On failure the copy is put back into the list before rebuilding, so the screen shows
 * the accounts as they were before the change.
 */
package com.zalviren.carbon.view.home.pages.me.account.base;

import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class AccountListPresenterImpl extends BaseListFragmentPresenterImpl<Account, AccountListView> implements AccountListPresenter {

    private final UserInteractor userInteractor;

    public AccountListPresenterImpl(UserInteractor userInteractor) {
        this.userInteractor = userInteractor;
    }

    @Override
    public void attachView(AccountListView view, CompositeDisposable compositeDisposable) {
        super.attachView(view, compositeDisposable);
        initItemList();
    }

    @Override
    public void initItemList() {
        List<Account> accounts = SessionManager.getCurrentUser().getAccounts();
        if (ListUtils.isNotEmpty(accounts)) {
            // The adapter gets a copy, so later in-place changes to the session list show only
            // after initItemList runs again.
            fillItemList(new ArrayList<>(accounts));
            view.onContentState();
        } else {
            view.onNoDataState();
        }
    }

    @Override
    public void updateAccount(Account account, String detail) {
        // An edit replaces the entry with a new Account of the same type, rather than changing the
        // old object.
        saveAccounts(account, new Account(account.getTypeId(), detail));
    }

    @Override
    public void deleteAccount(Account account) {
        saveAccounts(account, null);
    }

    private void saveAccounts(Account old, Account replacement) {
        User user = SessionManager.getCurrentUser();
        List<Account> accounts = user.getAccounts();
        List<Account> previous = new ArrayList<>(accounts);
        // old must be in the list, where it is found by equals. An index of -1 would make remove
        // or set throw.
        int index = accounts.indexOf(old);
        if (replacement == null) {
            accounts.remove(index);
        } else {
            accounts.set(index, replacement);
        }
        view.onLoadState();
        addDisposable(userInteractor.updateUser(user)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<User>(view, false) {
                    @Override
                    public void onSuccess(User updated) {
                        initItemList();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        super.onError(errorMessage);
                        // Clearing and refilling the same list restores the earlier accounts
                        // without replacing the list object the user holds.
                        accounts.clear();
                        accounts.addAll(previous);
                        initItemList();
                    }
                }));
    }
}
