/*
 * Binds the description text of an internal video room row after the common row views, and clears
 * it again on unbind. The lookup uses the text_description id and fails if the row layout lacks
 * it.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.zalviren.carbon.view.base.adapter.CommonItemViewHolder_ViewBinding;

public class InternalVideoRoomViewHolder_ViewBinding extends CommonItemViewHolder_ViewBinding {
  private InternalVideoRoomViewHolder target;

  @UiThread
  public InternalVideoRoomViewHolder_ViewBinding(InternalVideoRoomViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.textDescription = Utils.findRequiredViewAsType(source, R.id.text_description, "field 'textDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    InternalVideoRoomViewHolder target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textDescription = null;

    // This holder's field is cleared before the parent clears the common views.
    super.unbind();
  }
}
