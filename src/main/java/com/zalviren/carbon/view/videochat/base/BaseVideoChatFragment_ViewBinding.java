/*
 * ButterKnife binding for the base video chat fragment. The constructor finds eight views in the
 * given root and writes them into the fragment's fields, and unbind clears those fields again.
 * Seven of the views are cast to MultiStateFrameLayout, ImageView or TextView, and the chat
 * notification view is bound as a plain View. The binding keeps the target only between
 * construction and the first unbind, so the unbinder can be used exactly once.
 */
package com.zalviren.carbon.view.videochat.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class BaseVideoChatFragment_ViewBinding implements Unbinder {
  private BaseVideoChatFragment target;

  @UiThread
  public BaseVideoChatFragment_ViewBinding(BaseVideoChatFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing or its view is not of the given class,
    // so a layout lacking any of these views fails at bind time. The quoted field name appears
    // only in that error.
    target.msflVideoChat = Utils.findRequiredViewAsType(source, R.id.mslf_video_chat, "field 'msflVideoChat'", MultiStateFrameLayout.class);
    target.imageButtonCamera = Utils.findRequiredViewAsType(source, R.id.image_button_camera, "field 'imageButtonCamera'", ImageView.class);
    target.imageButtonCameraToggle = Utils.findRequiredViewAsType(source, R.id.image_button_camera_toggle, "field 'imageButtonCameraToggle'", ImageView.class);
    target.imageButtonMicrophone = Utils.findRequiredViewAsType(source, R.id.image_button_microphone, "field 'imageButtonMicrophone'", ImageView.class);
    target.textButtonLeave = Utils.findRequiredViewAsType(source, R.id.text_button_leave, "field 'textButtonLeave'", TextView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.imageButtonChat = Utils.findRequiredViewAsType(source, R.id.image_button_chat, "field 'imageButtonChat'", ImageView.class);
    // Bound as a plain View, with no cast to a subclass.
    target.viewNotificationChat = Utils.findRequiredView(source, R.id.view_notification_chat, "field 'viewNotificationChat'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseVideoChatFragment target = this.target;
    // The target is cleared before the fields, so a second unbind call is caught here and throws
    // instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views.
    target.msflVideoChat = null;
    target.imageButtonCamera = null;
    target.imageButtonCameraToggle = null;
    target.imageButtonMicrophone = null;
    target.textButtonLeave = null;
    target.textTitle = null;
    target.imageButtonChat = null;
    target.viewNotificationChat = null;
  }
}
