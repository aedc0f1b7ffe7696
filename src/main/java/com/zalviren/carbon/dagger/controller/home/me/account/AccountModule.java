/*
 * Declares no bindings, so AccountSubComponent injects only from its ancestors' graphs.
 */
package com.zalviren.carbon.dagger.controller.home.me.account;

import dagger.Module;

@Module
public class AccountModule {
}
