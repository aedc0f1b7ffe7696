package com.zalviren.carbon.dagger.controller.home.events.search;

import dagger.Module;

@Module
public class SearchModule {
}
