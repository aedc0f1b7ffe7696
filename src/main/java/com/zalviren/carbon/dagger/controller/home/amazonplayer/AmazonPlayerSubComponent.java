package com.zalviren.carbon.dagger.controller.home.amazonplayer;

import dagger.Subcomponent;

@Subcomponent(modules = AmazonPlayerModule.class)
public interface AmazonPlayerSubComponent {
}
