/*
 * Lists the account types a user can add and saves a new account to the signed-in user. Attaching
 * a view builds the list at once: each visible type, except the sub-kinds, becomes an Account with
 * no detail, sorted by its order value. Adding appends to the session user's accounts, shows
 * loading and sends the whole user to the server. Success closes the screen, while failure takes
 * the appended account back off and restores the list.
 */
package com.zalviren.carbon.view.home.pages.me.account.addaccount;

import com.zalviren.carbon.model.entity.Account;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.enums.AccountTypeVisibleName;
import com.zalviren.carbon.provider.helper.AccountHelper;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AccountAddPresenterImpl extends BaseListFragmentPresenterImpl<Account, AccountAddView> implements AccountAddPresenter {

    // Sub-kinds chosen in the dialog of their platform, not listed on their own.
    private static final List<Integer> SUB_TYPE_IDS = Arrays.asList(15, 17, 18, 22, 23, 24, 25, 26, 27);

    private final UserInteractor userInteractor;

    public AccountAddPresenterImpl(UserInteractor userInteractor) {
        this.userInteractor = userInteractor;
    }

    @Override
    public void attachView(AccountAddView view, CompositeDisposable compositeDisposable) {
        // super runs first so that view is set before initItemList calls view.onContentState.
        super.attachView(view, compositeDisposable);
        initItemList();
    }

    @Override
    public void initItemList() {
        ArrayList<Account> types = new ArrayList<>();
        for (AccountTypeVisibleName type : AccountTypeVisibleName.values()) {
            if (!SUB_TYPE_IDS.contains(type.getTypeId())) {
                types.add(new Account(type.getTypeId(), null));
            }
        }
        // Sorts ascending by order value. For example, values 5 and 2 give 5 - 2 = 3, a positive
        // result, so the type with order 2 comes first.
        Collections.sort(types, (a, b) -> AccountHelper.getOrderValue(a.getTypeId()) - AccountHelper.getOrderValue(b.getTypeId()));
        fillItemList(types);
        view.onContentState();
    }

    @Override
    public void addAccount(int typeId, String detail) {
        User user = SessionManager.getCurrentUser();
        // The account is added before the request so that updateUser sends the list with it
        // included.
        user.getAccounts().add(new Account(typeId, detail));
        view.onLoadState();
        addDisposable(userInteractor.updateUser(user)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<User>(view, true) {
                    @Override
                    public void onSuccess(User updated) {
                        super.onSuccess(updated);
                        view.activityBackPress();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // Rolls back by dropping the last entry, which is the account appended
                        // above as long as nothing else appended to this list meanwhile.
                        user.getAccounts().remove(user.getAccounts().size() - 1);
                        view.onContentState();
                        super.onError(errorMessage);
                    }
                }));
    }
}
