/*
 * Binds the update row's delete and edit icons on top of the name and icon fields, which the base
 * row binding sets up first.
 */
package com.zalviren.carbon.view.home.pages.me.account.updateaccount.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.zalviren.carbon.view.home.pages.me.account.base.adapter.AccountListViewHolder_ViewBinding;

public class AccountUpdateViewHolder_ViewBinding extends AccountListViewHolder_ViewBinding {
  private AccountUpdateViewHolder target;

  @UiThread
  public AccountUpdateViewHolder_ViewBinding(AccountUpdateViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.imageDelete = Utils.findRequiredViewAsType(source, R.id.imageDelete, "field 'imageDelete'", ImageView.class);
    target.imageEdit = Utils.findRequiredViewAsType(source, R.id.imageEdit, "field 'imageEdit'", ImageView.class);
  }

  @Override
  public void unbind() {
    // This class keeps its own target, separate from the base class's, so each level checks and
    // clears its own fields.
    AccountUpdateViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageDelete = null;
    target.imageEdit = null;

    // The base unbind runs last and clears the name and icon fields through its own target.
    super.unbind();
  }
}
