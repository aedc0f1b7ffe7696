/*
 * Injects the connection list and detail screens; because ConnectionsModule is empty, every field
 * they need must come from HomeControllerModule or AppComponent.
 */
package com.zalviren.carbon.dagger.controller.home.connections;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.connections.ConnectionListToolbarFragment;
import com.zalviren.carbon.view.home.pages.connections.detail.ConnectionDetailToolbarFragment;

@Subcomponent(modules = ConnectionsModule.class)
public interface ConnectionsSubComponent {
    void inject(ConnectionListToolbarFragment connectionListToolbarFragment);

    void inject(ConnectionDetailToolbarFragment connectionDetailToolbarFragment);
}
