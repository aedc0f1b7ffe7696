/*
 * Looks up fifteen views of an AmazonPlayerActivity by id and stores them in the activity's
 * fields, then sets those fields to null on unbind. Chat, Q&A and polling each get a frame, a
 * button label and a badge view. The binding holds the activity only until unbind, which may be
 * called once.
 */
package com.zalviren.carbon.view.amazon;

import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class AmazonPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a null value here marks the binding as already cleared.
   */
  private AmazonPlayerActivity target;

  @UiThread
  public AmazonPlayerActivity_ViewBinding(AmazonPlayerActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AmazonPlayerActivity_ViewBinding(AmazonPlayerActivity target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field if the id is absent from source;
    // typed lookups also throw if the view is not of the given class.
    target.msflAmazonPlayer = Utils.findRequiredViewAsType(source, R.id.msfl_amazon_player, "field 'msflAmazonPlayer'", MultiStateFrameLayout.class);
    target.surfaceViewPlayer = Utils.findRequiredViewAsType(source, R.id.surfaceView_amazon_player, "field 'surfaceViewPlayer'", SurfaceView.class);
    // Fields bound with findRequiredView are plain View, so no class check is made.
    target.viewPlayerToolbar = Utils.findRequiredView(source, R.id.view_player_toolbar, "field 'viewPlayerToolbar'");
    target.viewBottomButtons = Utils.findRequiredView(source, R.id.flexbox_bottom_buttons, "field 'viewBottomButtons'");
    target.imageBack = Utils.findRequiredView(source, R.id.image_back, "field 'imageBack'");
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.frameChat = Utils.findRequiredView(source, R.id.frame_player_chat, "field 'frameChat'");
    target.textButtonChat = Utils.findRequiredViewAsType(source, R.id.text_button_chat, "field 'textButtonChat'", TextView.class);
    target.viewNotificationChat = Utils.findRequiredView(source, R.id.text_notification_badge_chat, "field 'viewNotificationChat'");
    target.frameQA = Utils.findRequiredView(source, R.id.frame_player_q_a, "field 'frameQA'");
    target.textButtonQA = Utils.findRequiredViewAsType(source, R.id.text_button_q_a, "field 'textButtonQA'", TextView.class);
    target.viewNotificationQA = Utils.findRequiredView(source, R.id.text_notification_badge_q_a, "field 'viewNotificationQA'");
    target.framePolling = Utils.findRequiredView(source, R.id.frame_player_polling, "field 'framePolling'");
    target.textButtonPolling = Utils.findRequiredViewAsType(source, R.id.text_button_polling, "field 'textButtonPolling'", TextView.class);
    target.viewNotificationPolling = Utils.findRequiredView(source, R.id.text_notification_badge_polling, "field 'viewNotificationPolling'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AmazonPlayerActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding no longer holds the activity.
    this.target = null;

    // Dropping each view reference lets the view tree be freed even while the activity object is
    // still reachable.
    target.msflAmazonPlayer = null;
    target.surfaceViewPlayer = null;
    target.viewPlayerToolbar = null;
    target.viewBottomButtons = null;
    target.imageBack = null;
    target.textTitle = null;
    target.frameChat = null;
    target.textButtonChat = null;
    target.viewNotificationChat = null;
    target.frameQA = null;
    target.textButtonQA = null;
    target.viewNotificationQA = null;
    target.framePolling = null;
    target.textButtonPolling = null;
    target.viewNotificationPolling = null;
  }
}
