/*
 * Binds the participant image cell's single ImageView to its id and releases it on unbind. The
 * lookup throws if the id is missing or not an ImageView, and unbind throws on a second call.
 */
package com.zalviren.carbon.view.home.pages.events.videoroomlist.adapter.participants;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class ParticipantImageViewHolder_ViewBinding implements Unbinder {
  private ParticipantImageViewHolder target;

  @UiThread
  public ParticipantImageViewHolder_ViewBinding(ParticipantImageViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ParticipantImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
  }
}
