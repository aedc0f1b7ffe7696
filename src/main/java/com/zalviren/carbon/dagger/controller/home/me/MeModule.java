/*
 * Declares no bindings; MeSubComponent relies entirely on its parent's graph.
 */
package com.zalviren.carbon.dagger.controller.home.me;

import dagger.Module;

@Module
public class MeModule {
}
