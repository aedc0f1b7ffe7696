/*
 * Dagger graph that injects the add-account and account-list fragments. Because AccountModule is
 * empty, it uses only bindings inherited from MeSubComponent and above.
 */
package com.zalviren.carbon.dagger.controller.home.me.account;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.me.account.addaccount.AccountAddFragment;
import com.zalviren.carbon.view.home.pages.me.account.base.AccountListFragment;

@Subcomponent(modules = AccountModule.class)
public interface AccountSubComponent {
    void inject(AccountAddFragment accountAddFragment);

    void inject(AccountListFragment accountListFragment);
}
