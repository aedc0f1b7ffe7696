package com.zalviren.carbon.dagger.controller.home.events.groupchat;

import dagger.Subcomponent;

@Subcomponent(modules = GroupChatModule.class)
public interface GroupChatSubComponent {
}
