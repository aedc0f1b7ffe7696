/*
 * Binds the recycler view and title of the linked video room list to the fragment's fields, and
 * clears them on unbind. Each lookup fails if the layout lacks that id. Once unbound, the binding
 * cannot be used again.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class LinkedVideoRoomListFragment_ViewBinding implements Unbinder {
  private LinkedVideoRoomListFragment target;

  @UiThread
  public LinkedVideoRoomListFragment_ViewBinding(LinkedVideoRoomListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'textTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LinkedVideoRoomListFragment target = this.target;
    // A second call throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.textTitle = null;
  }
}
