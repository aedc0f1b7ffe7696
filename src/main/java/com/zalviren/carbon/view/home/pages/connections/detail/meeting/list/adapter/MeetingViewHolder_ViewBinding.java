/*
 * Connects a MeetingViewHolder to the views inside its row. The constructor looks up each id in
 * the source view and stores the view in the matching field, and unbind clears every field again.
 * The source view must contain all eight ids with the expected types.
 */
package com.zalviren.carbon.view.home.pages.connections.detail.meeting.list.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class MeetingViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks bindings that were already released.
   */
  private MeetingViewHolder target;

  @UiThread
  public MeetingViewHolder_ViewBinding(MeetingViewHolder target, View source) {
    this.target = target;

    target.textMeetingDate = Utils.findRequiredViewAsType(source, R.id.text_meeting_date, "field 'textMeetingDate'", TextView.class);
    target.textStartTime = Utils.findRequiredViewAsType(source, R.id.text_start_time, "field 'textStartTime'", TextView.class);
    target.textEndTime = Utils.findRequiredViewAsType(source, R.id.text_end_time, "field 'textEndTime'", TextView.class);
    target.textMeetingName = Utils.findRequiredViewAsType(source, R.id.text_meeting_name, "field 'textMeetingName'", TextView.class);
    target.textMeetingState = Utils.findRequiredViewAsType(source, R.id.text_meeting_state, "field 'textMeetingState'", TextView.class);
    // linearRoom is bound as a plain View, so unlike the other fields no type check applies to it.
    target.linearRoom = Utils.findRequiredView(source, R.id.linear_room, "field 'linearRoom'");
    target.textRoomName = Utils.findRequiredViewAsType(source, R.id.text_room_name, "field 'textRoomName'", TextView.class);
    target.imageNote = Utils.findRequiredViewAsType(source, R.id.image_note, "field 'imageNote'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingViewHolder target = this.target;
    // A second unbind throws here because the first one nulled target before clearing the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textMeetingDate = null;
    target.textStartTime = null;
    target.textEndTime = null;
    target.textMeetingName = null;
    target.textMeetingState = null;
    target.linearRoom = null;
    target.textRoomName = null;
    target.imageNote = null;
  }
}
