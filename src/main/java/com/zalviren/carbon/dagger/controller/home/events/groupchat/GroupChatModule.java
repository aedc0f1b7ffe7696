/*
 * Adds no bindings, so group chat uses the event landing graph.
 */
package com.zalviren.carbon.dagger.controller.home.events.groupchat;

import dagger.Module;

@Module
public class GroupChatModule {
}
