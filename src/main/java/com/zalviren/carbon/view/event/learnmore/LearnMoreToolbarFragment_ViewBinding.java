/*
 * Assigns the fragment's multiStateFrameLayoutLearnMore from the view with that id, throwing if it
 * is missing or of another type; unbind clears it once.
 */
package com.zalviren.carbon.view.event.learnmore;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class LearnMoreToolbarFragment_ViewBinding implements Unbinder {
  private LearnMoreToolbarFragment target;

  @UiThread
  public LearnMoreToolbarFragment_ViewBinding(LearnMoreToolbarFragment target, View source) {
    this.target = target;

    target.multiStateFrameLayoutLearnMore = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayoutLearnMore, "field 'multiStateFrameLayoutLearnMore'", MultiStateFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Here the field is nulled before the target is dropped; a repeat call still throws at this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.multiStateFrameLayoutLearnMore = null;
    target = null;
  }
}
