/*
 * Adds no bindings, so the chat screens are injected from the inherited home graph.
 */
package com.zalviren.carbon.dagger.controller.home.chat;

import dagger.Module;

@Module
public class ChatModule {
}
