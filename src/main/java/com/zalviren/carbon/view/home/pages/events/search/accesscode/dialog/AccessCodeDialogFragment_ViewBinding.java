/*
 * Binds the access-code dialog's single MultiStateFrameLayout field to its layout by id and clears
 * it on unbind. The constructor must run with the dialog's root view, and unbind may run once.
 */
package com.zalviren.carbon.view.home.pages.events.search.accesscode.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarerex.frame.view.helper.MultiStateFrameLayout;
import com.zalviren.carbon.R;

public class AccessCodeDialogFragment_ViewBinding implements Unbinder {
  private AccessCodeDialogFragment target;

  @UiThread
  public AccessCodeDialogFragment_ViewBinding(AccessCodeDialogFragment target, View source) {
    this.target = target;

    target.multiStateFrameLayoutAccessCode = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayoutAccessCode, "field 'multiStateFrameLayoutAccessCode'", MultiStateFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccessCodeDialogFragment target = this.target;
    // The target is nulled after this check, so any second unbind call reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiStateFrameLayoutAccessCode = null;
  }
}
