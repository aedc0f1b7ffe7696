/*
 * Presenter contract for the saved-accounts list, adding calls that replace one account's detail
 * or remove that account.
 */
package com.zalviren.carbon.view.home.pages.me.account.base;

import com.zalviren.carbon.model.entity.Account;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;

public interface AccountListPresenter extends BaseListFragmentPresenter<AccountListView> {

    void updateAccount(Account account, String detail);

    void deleteAccount(Account account);
}
