package com.zalviren.carbon.dagger.controller.home.events.customdetail;

import dagger.Subcomponent;

@Subcomponent(modules = CustomItemDetailModule.class)
public interface CustomItemDetailSubComponent {
}
