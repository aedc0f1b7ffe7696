/*
 * Child of EventLandingSubComponent that injects the custom list fragment and creates the custom
 * item detail graph. That graph therefore inherits this one, the event landing presenters and the
 * home bindings.
 */
package com.zalviren.carbon.dagger.controller.home.events.customlist;

import com.zalviren.carbon.dagger.controller.home.events.customdetail.CustomItemDetailModule;
import com.zalviren.carbon.dagger.controller.home.events.customdetail.CustomItemDetailSubComponent;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.events.customcomponentlist.CustomListFragment;

@Subcomponent(modules = CustomListModule.class)
public interface CustomListSubComponent {

    CustomItemDetailSubComponent createCustomItemDetailSubComponent(CustomItemDetailModule customItemDetailModule);

    void inject(CustomListFragment customListFragment);
}
