/*
 * Presenter contract for the add-account list, adding one call that saves a typed account detail.
 */
package com.zalviren.carbon.view.home.pages.me.account.addaccount;

import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;

public interface AccountAddPresenter extends BaseListFragmentPresenter<AccountAddView> {

    void addAccount(int typeId, String detail);
}
