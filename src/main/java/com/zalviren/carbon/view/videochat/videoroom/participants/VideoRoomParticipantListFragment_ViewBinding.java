/*
 * Binds the participant list fragment's title TextView from the inflated view and clears it on
 * unbind. unbind nulls both the field and the target, so a second call throws
 * IllegalStateException.
 */
package com.zalviren.carbon.view.videochat.videoroom.participants;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class VideoRoomParticipantListFragment_ViewBinding implements Unbinder {
  private VideoRoomParticipantListFragment target;

  @UiThread
  public VideoRoomParticipantListFragment_ViewBinding(VideoRoomParticipantListFragment target, View source) {
    this.target = target;

    // Throws if the view has no R.id.text_title or that view is not a TextView.
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target.textTitle = null;
    this.target = null;
  }
}
