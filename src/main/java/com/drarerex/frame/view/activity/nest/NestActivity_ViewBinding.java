/*
 * Connects NestActivity's msflNest field to the view with id msfl_nest under the given source
 * view, and fails at construction if that view is missing or is not a MultiStateFrameLayout.
 * unbind clears the field and the target reference, so a second call throws.
 */
package com.drarerex.frame.view.activity.nest;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarerex.frame.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class NestActivity_ViewBinding implements Unbinder {
  private NestActivity target;

  @UiThread
  public NestActivity_ViewBinding(NestActivity target, View source) {
    this.target = target;

    target.msflNest = Utils.findRequiredViewAsType(source, R.id.msfl_nest, "field 'msflNest'", MultiStateFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.msflNest = null;
  }
}
