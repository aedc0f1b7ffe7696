package com.zalviren.carbon.dagger.controller.home.events.landing;

import dagger.Module;

@Module
public class EventLandingModule {
}
