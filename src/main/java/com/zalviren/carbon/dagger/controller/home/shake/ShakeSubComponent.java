/*
 * Dagger graph that injects the shake and location fragments. All their dependencies come from
 * ancestor components, since ShakeModule adds none.
 */
package com.zalviren.carbon.dagger.controller.home.shake;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.shake.ShakeFragment;
import com.zalviren.carbon.view.home.pages.shake.location.LocationFragment;

@Subcomponent(modules = ShakeModule.class)
public interface ShakeSubComponent {
    void inject(ShakeFragment shakeFragment);

    void inject(LocationFragment locationFragment);
}
