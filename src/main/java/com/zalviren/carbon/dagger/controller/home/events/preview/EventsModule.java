package com.zalviren.carbon.dagger.controller.home.events.preview;

import dagger.Module;

@Module
public class EventsModule {
}
