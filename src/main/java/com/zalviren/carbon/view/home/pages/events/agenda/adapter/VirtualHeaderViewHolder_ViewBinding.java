/*
 * Extends the header binding for VirtualHeaderViewHolder. The parent constructor binds the header
 * text, then this one adds holderYourTime and textYourTime, and unbind clears those two before
 * handing over to the parent.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class VirtualHeaderViewHolder_ViewBinding extends HeaderViewHolder_ViewBinding {
  /**
   * Separate from the parent's private target, so each class checks and clears its own reference.
   */
  private VirtualHeaderViewHolder target;

  @UiThread
  public VirtualHeaderViewHolder_ViewBinding(VirtualHeaderViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.holderYourTime = Utils.findRequiredView(source, R.id.holder_your_time, "field 'holderYourTime'");
    target.textYourTime = Utils.findRequiredViewAsType(source, R.id.text_your_time, "field 'textYourTime'", TextView.class);
  }

  @Override
  public void unbind() {
    VirtualHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holderYourTime = null;
    target.textYourTime = null;

    super.unbind();
  }
}
