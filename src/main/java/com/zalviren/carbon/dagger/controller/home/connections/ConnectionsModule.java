/*
 * Adds no bindings, so the connections subcomponent relies on its parent graph.
 */
package com.zalviren.carbon.dagger.controller.home.connections;

import dagger.Module;

@Module
public class ConnectionsModule {
}
