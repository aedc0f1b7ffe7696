package com.zalviren.carbon.dagger.controller.home.chat;

import dagger.Subcomponent;

@Subcomponent(modules = ChatModule.class)
public interface ChatSubComponent {
}
