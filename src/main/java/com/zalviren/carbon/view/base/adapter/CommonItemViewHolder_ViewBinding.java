/*
 * Assigns CommonItemViewHolder's icon, name and end chevron from views under source by id; unbind
 * sets all three to null and may run only once.
 */
package com.zalviren.carbon.view.base.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class CommonItemViewHolder_ViewBinding implements Unbinder {
  private CommonItemViewHolder target;

  @UiThread
  public CommonItemViewHolder_ViewBinding(CommonItemViewHolder target, View source) {
    this.target = target;

    target.imageIcon = Utils.findRequiredViewAsType(source, R.id.image_icon, "field 'imageIcon'", ImageView.class);
    target.textName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textName'", TextView.class);
    // Optional lookup: a layout without image_chevron_end leaves the field null instead of
    // throwing, so code that uses imageChevronEnd must allow null.
    target.imageChevronEnd = Utils.findOptionalViewAsType(source, R.id.image_chevron_end, "field 'imageChevronEnd'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a second unbind throws at the check above.
    this.target = null;

    target.imageIcon = null;
    target.textName = null;
    target.imageChevronEnd = null;
  }
}
