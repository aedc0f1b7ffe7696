/*
 * Binds a video room card's fields: name, description, icon, join button and the frame that holds
 * a nested RecyclerView of participant images. Each view is looked up by id and checked against
 * its class when the holder is created. unbind clears all six fields and may run only once.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class VideoRoomViewHolder_ViewBinding implements Unbinder {
  private VideoRoomViewHolder target;

  @UiThread
  public VideoRoomViewHolder_ViewBinding(VideoRoomViewHolder target, View source) {
    this.target = target;

    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
    target.imageIcon = Utils.findRequiredViewAsType(source, R.id.image_icon, "field 'imageIcon'", ImageView.class);
    // The adapter attaches the join click handler to this button on each bind.
    target.buttonJoin = Utils.findRequiredViewAsType(source, R.id.button_join, "field 'buttonJoin'", Button.class);
    target.frameImageList = Utils.findRequiredViewAsType(source, R.id.frame_image_list, "field 'frameImageList'", FrameLayout.class);
    target.recyclerImageList = Utils.findRequiredViewAsType(source, R.id.recycler_image_list, "field 'recyclerImageList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRoomViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target after the check makes a second unbind throw.
    this.target = null;

    target.textName = null;
    target.textDescription = null;
    target.imageIcon = null;
    target.buttonJoin = null;
    target.frameImageList = null;
    target.recyclerImageList = null;
  }
}
