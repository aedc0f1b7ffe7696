/*
 * Binds the video room list fragment's MultiStateFrameLayout and RecyclerView fields to the layout
 * ids and releases them on unbind. Both lookups check the widget class and throw if the id is
 * missing. unbind nulls its target first, so it can only run once for a given binding.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class VideoRoomListFragment_ViewBinding implements Unbinder {
  private VideoRoomListFragment target;

  @UiThread
  public VideoRoomListFragment_ViewBinding(VideoRoomListFragment target, View source) {
    this.target = target;

    target.msflVideoRoomList = Utils.findRequiredViewAsType(source, R.id.msfl_video_room_list, "field 'msflVideoRoomList'", MultiStateFrameLayout.class);
    target.recyclerVideoRoomList = Utils.findRequiredViewAsType(source, R.id.recycler_video_room_list, "field 'recyclerVideoRoomList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRoomListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target makes any later unbind hit the exception above.
    this.target = null;

    target.msflVideoRoomList = null;
    target.recyclerVideoRoomList = null;
  }
}
