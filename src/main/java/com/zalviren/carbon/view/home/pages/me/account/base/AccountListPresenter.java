package com.zalviren.carbon.view.home.pages.me.account.base;

import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;

public interface AccountListPresenter extends BaseListFragmentPresenter<AccountListView> {
}
