package com.zalviren.carbon.dagger.controller.home.connections;

import dagger.Subcomponent;

@Subcomponent(modules = ConnectionsModule.class)
public interface ConnectionsSubComponent {
}
