/*
 * Adds no bindings, so the player subcomponent uses only what its parent graph supplies.
 */
package com.zalviren.carbon.dagger.controller.home.amazonplayer;

import dagger.Module;

@Module
public class AmazonPlayerModule {
}
