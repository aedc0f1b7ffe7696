/*
 * Binds a FollowUsViewHolder's icon image and name text to the views with those ids under the
 * given source view, and clears both fields again on unbind.
 */
package com.zalviren.carbon.view.home.pages.events.followus.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class FollowUsViewHolder_ViewBinding implements Unbinder {
  private FollowUsViewHolder target;

  @UiThread
  public FollowUsViewHolder_ViewBinding(FollowUsViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type, so a layout without image_icon or text_name fails here, at construction.
    target.imageIcon = Utils.findRequiredViewAsType(source, R.id.image_icon, "field 'imageIcon'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowUsViewHolder target = this.target;
    // A second unbind throws instead of doing nothing, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageIcon = null;
    target.textName = null;
  }
}
