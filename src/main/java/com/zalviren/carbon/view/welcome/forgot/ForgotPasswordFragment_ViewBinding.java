/*
 * Binds the forgot-password fragment's MultiStateFrameLayout from its view and clears it on
 * unbind. unbind keeps the target in a local and nulls the field before clearing the view, so a
 * second call throws IllegalStateException.
 */
package com.zalviren.carbon.view.welcome.forgot;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class ForgotPasswordFragment_ViewBinding implements Unbinder {
  private ForgotPasswordFragment target;

  @UiThread
  public ForgotPasswordFragment_ViewBinding(ForgotPasswordFragment target, View source) {
    this.target = target;

    // Throws if the view lacks that id or the view is not a MultiStateFrameLayout.
    target.multiStateFrameLayoutForgotPassword = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayoutForgotPassword, "field 'multiStateFrameLayoutForgotPassword'", MultiStateFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForgotPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiStateFrameLayoutForgotPassword = null;
  }
}
