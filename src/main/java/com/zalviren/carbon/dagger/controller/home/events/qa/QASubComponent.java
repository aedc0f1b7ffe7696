package com.zalviren.carbon.dagger.controller.home.events.qa;

import dagger.Subcomponent;

@Subcomponent(modules = QAModule.class)
public interface QASubComponent {
}
