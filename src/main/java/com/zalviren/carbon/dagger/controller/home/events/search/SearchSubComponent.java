package com.zalviren.carbon.dagger.controller.home.events.search;

import dagger.Subcomponent;

@Subcomponent(modules = SearchModule.class)
public interface SearchSubComponent {
}
