/*
 * Empty module; VideoChatSubComponent injects only bindings inherited from ancestor graphs.
 */
package com.zalviren.carbon.dagger.controller.home.videochat;

import dagger.Module;

@Module
public class VideoChatModule {
}
