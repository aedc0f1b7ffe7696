/*
 * Binds an account row's name text and icon views by id, and clears both on unbind. Each lookup
 * fails at once, with a message naming the field, if the view is missing or of the wrong type.
 */
package com.zalviren.carbon.view.home.pages.me.account.base.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class AccountListViewHolder_ViewBinding implements Unbinder {
  private AccountListViewHolder target;

  @UiThread
  public AccountListViewHolder_ViewBinding(AccountListViewHolder target, View source) {
    this.target = target;

    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
    target.imageIcon = Utils.findRequiredViewAsType(source, R.id.imageIcon, "field 'imageIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountListViewHolder target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textName = null;
    target.imageIcon = null;
  }
}
