/*
 * Binds the account list fragment's multi-state layout and recycler to views found by id, and
 * nulls both fields on unbind. Each lookup fails at once, with a message naming the field, if the
 * view is missing or of the wrong type.
 */
package com.zalviren.carbon.view.home.pages.me.account.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class AccountListFragment_ViewBinding implements Unbinder {
  private AccountListFragment target;

  @UiThread
  public AccountListFragment_ViewBinding(AccountListFragment target, View source) {
    this.target = target;

    target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStateLayout, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
    target.recyclerAccountList = Utils.findRequiredViewAsType(source, R.id.recyclerList, "field 'recyclerAccountList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountListFragment target = this.target;
    // Calling unbind twice throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiStateFrameLayout = null;
    target.recyclerAccountList = null;
  }
}
