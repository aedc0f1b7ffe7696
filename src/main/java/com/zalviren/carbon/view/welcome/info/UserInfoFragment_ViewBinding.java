/*
 * Binds the user info fragment's MultiStateFrameLayout from its view and clears it on unbind.
 * unbind keeps the target in a local and nulls the field before clearing the view, so a second
 * call throws IllegalStateException.
 */
package com.zalviren.carbon.view.welcome.info;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  @UiThread
  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    // Throws if the view has no R.id.multi_state_user_info or that view is not a
    // MultiStateFrameLayout.
    target.multiStateFrameLayoutUserInfo = Utils.findRequiredViewAsType(source, R.id.multi_state_user_info, "field 'multiStateFrameLayoutUserInfo'", MultiStateFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiStateFrameLayoutUserInfo = null;
  }
}
