/*
 * Binds seven views of a live stream detail fragment by id into its fields as soon as the binding
 * is constructed, and clears them again in unbind. Each lookup is required, so a missing id or a
 * view of the wrong type throws at bind time instead of leaving a null field.
 */
package com.zalviren.carbon.view.home.pages.events.livestream;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class LiveStreamDetailToolbarFragment_ViewBinding implements Unbinder {
  private LiveStreamDetailToolbarFragment target;

  @UiThread
  public LiveStreamDetailToolbarFragment_ViewBinding(LiveStreamDetailToolbarFragment target, View source) {
    this.target = target;

    // The quoted strings only name the field in the error message.
    target.msflLiveStreamDetail = Utils.findRequiredViewAsType(source, R.id.ms_fl_live_stream_detail, "field 'msflLiveStreamDetail'", MultiStateFrameLayout.class);
    target.imageLiveStream = Utils.findRequiredViewAsType(source, R.id.image_live_stream, "field 'imageLiveStream'", ImageView.class);
    target.titleLiveStream = Utils.findRequiredViewAsType(source, R.id.title_live_stream, "field 'titleLiveStream'", TextView.class);
    target.textButtonQA = Utils.findRequiredViewAsType(source, R.id.text_button_qa, "field 'textButtonQA'", TextView.class);
    target.textButtonPolling = Utils.findRequiredViewAsType(source, R.id.text_button_polling, "field 'textButtonPolling'", TextView.class);
    target.textButtonChat = Utils.findRequiredViewAsType(source, R.id.text_button_chat, "field 'textButtonChat'", TextView.class);
    // Kept as a plain View, so any view type is accepted for this id.
    target.viewButtonLiveStream = Utils.findRequiredView(source, R.id.view_btn_live_stream, "field 'viewButtonLiveStream'");
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveStreamDetailToolbarFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment outlive its views without holding on to them.
    target.msflLiveStreamDetail = null;
    target.imageLiveStream = null;
    target.titleLiveStream = null;
    target.textButtonQA = null;
    target.textButtonPolling = null;
    target.textButtonChat = null;
    target.viewButtonLiveStream = null;
  }
}
