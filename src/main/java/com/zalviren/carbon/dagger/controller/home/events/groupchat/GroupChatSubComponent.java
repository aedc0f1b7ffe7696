/*
 * Injects the group chat toolbar fragment using only bindings inherited from its parent chain.
 */
package com.zalviren.carbon.dagger.controller.home.events.groupchat;

import dagger.Subcomponent;
import com.zalviren.carbon.view.event.groupchat.GroupChatToolbarFragment;

@Subcomponent(modules = GroupChatModule.class)
public interface GroupChatSubComponent {
    void inject(GroupChatToolbarFragment groupChatToolbarFragment);
}
