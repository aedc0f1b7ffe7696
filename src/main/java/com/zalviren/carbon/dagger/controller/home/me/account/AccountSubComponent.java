package com.zalviren.carbon.dagger.controller.home.me.account;

import dagger.Subcomponent;

@Subcomponent(modules = AccountModule.class)
public interface AccountSubComponent {
}
