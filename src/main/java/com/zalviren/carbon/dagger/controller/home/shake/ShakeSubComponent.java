package com.zalviren.carbon.dagger.controller.home.shake;

import dagger.Subcomponent;

@Subcomponent(modules = ShakeModule.class)
public interface ShakeSubComponent {
}
