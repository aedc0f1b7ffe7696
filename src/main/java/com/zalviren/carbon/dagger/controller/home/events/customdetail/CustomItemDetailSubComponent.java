/*
 * Injects the linked video room list when it is reached from a custom list; the agenda detail
 * graph injects the same fragment.
 */
package com.zalviren.carbon.dagger.controller.home.events.customdetail;

import dagger.Subcomponent;
import com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.LinkedVideoRoomListFragment;

@Subcomponent(modules = CustomItemDetailModule.class)
public interface CustomItemDetailSubComponent {
    void inject(LinkedVideoRoomListFragment linkedVideoRoomListFragment);
}
