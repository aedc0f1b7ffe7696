package com.zalviren.carbon.dagger.controller.home.videochat;

import dagger.Subcomponent;

@Subcomponent(modules = VideoChatModule.class)
public interface VideoChatSubComponent {
}
