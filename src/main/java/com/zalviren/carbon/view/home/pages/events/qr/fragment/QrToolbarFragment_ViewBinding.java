/*
 * Wires the QR fragment's view fields to its layout and later releases them. The constructor looks
 * up six views in the given root by id, checks each against the expected widget class and stores
 * it on the fragment. unbind clears the same fields and drops the fragment reference, so a second
 * unbind fails.
 */
package com.zalviren.carbon.view.home.pages.events.qr.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarerex.frame.view.helper.MultiStateFrameLayout;
import com.zalviren.carbon.R;

public class QrToolbarFragment_ViewBinding implements Unbinder {
  private QrToolbarFragment target;

  @UiThread
  public QrToolbarFragment_ViewBinding(QrToolbarFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another class; the quoted
    // field name only feeds that error message.
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    target.textFullName = Utils.findRequiredViewAsType(source, R.id.text_full_name, "field 'textFullName'", TextView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textCompany = Utils.findRequiredViewAsType(source, R.id.text_company, "field 'textCompany'", TextView.class);
    target.imageQr = Utils.findRequiredViewAsType(source, R.id.image_qr, "field 'imageQr'", ImageView.class);
    target.msflQr = Utils.findRequiredViewAsType(source, R.id.msfl_qr, "field 'msflQr'", MultiStateFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QrToolbarFragment target = this.target;
    // The target is nulled below, so this guard turns a repeated unbind into an explicit
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageAvatar = null;
    target.textFullName = null;
    target.textTitle = null;
    target.textCompany = null;
    target.imageQr = null;
    target.msflQr = null;
  }
}
