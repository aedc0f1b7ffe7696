package com.zalviren.carbon.dagger.controller.home.events.qa;

import dagger.Module;

@Module
public class QAModule {
}
