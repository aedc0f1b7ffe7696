/*
 * Declares no bindings; ShakeSubComponent draws everything it injects from its parents.
 */
package com.zalviren.carbon.dagger.controller.home.shake;

import dagger.Module;

@Module
public class ShakeModule {
}
