/*
 * Injects the player activity from bindings inherited from HomeControllerComponent, which creates
 * this subcomponent.
 */
package com.zalviren.carbon.dagger.controller.home.amazonplayer;

import dagger.Subcomponent;
import com.zalviren.carbon.view.amazon.AmazonPlayerActivity;

@Subcomponent(modules = AmazonPlayerModule.class)
public interface AmazonPlayerSubComponent {
    void inject(AmazonPlayerActivity amazonPlayerActivity);
}
