/*
 * Connects the session row's nine view fields to the inflated item layout and clears them again.
 * Two fields, the content container and the virtual tag, are fetched as plain Views with
 * findRequiredView. The other seven are type-checked against TextView or ImageView. Every lookup
 * fails at once if the id is missing from the row layout, so a changed layout surfaces on the
 * first inflation. unbind can run only once per binding object.
 */
package com.zalviren.carbon.view.home.pages.events.session.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class SessionViewHolder_ViewBinding implements Unbinder {
  private SessionViewHolder target;

  @UiThread
  public SessionViewHolder_ViewBinding(SessionViewHolder target, View source) {
    this.target = target;

    // findRequiredView only checks presence, so these fields accept any View subclass.
    target.linearSessionContent = Utils.findRequiredView(source, R.id.linear_session_content, "field 'linearSessionContent'");
    target.textSessionName = Utils.findRequiredViewAsType(source, R.id.text_session_name, "field 'textSessionName'", TextView.class);
    target.textTime = Utils.findRequiredViewAsType(source, R.id.text_session_time, "field 'textTime'", TextView.class);
    target.textLocation = Utils.findRequiredViewAsType(source, R.id.text_session_location, "field 'textLocation'", TextView.class);
    target.imageCalendar = Utils.findRequiredViewAsType(source, R.id.image_calendar, "field 'imageCalendar'", ImageView.class);
    target.imageSessionAdd = Utils.findRequiredViewAsType(source, R.id.image_session_add, "field 'imageSessionAdd'", ImageView.class);
    target.viewTagVirtual = Utils.findRequiredView(source, R.id.view_tag_virtual, "field 'viewTagVirtual'");
    target.textJoinLiveStream = Utils.findRequiredViewAsType(source, R.id.text_join_live_stream, "field 'textJoinLiveStream'", TextView.class);
    target.textViewRecording = Utils.findRequiredViewAsType(source, R.id.text_view_recording, "field 'textViewRecording'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionViewHolder target = this.target;
    // The target reference is dropped just after this check, so a second unbind throws instead of
    // clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linearSessionContent = null;
    target.textSessionName = null;
    target.textTime = null;
    target.textLocation = null;
    target.imageCalendar = null;
    target.imageSessionAdd = null;
    target.viewTagVirtual = null;
    target.textJoinLiveStream = null;
    target.textViewRecording = null;
  }
}
