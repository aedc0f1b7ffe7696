/*
 * ButterKnife binding for ConversationDetailFragment. The constructor looks up the layout views,
 * assigns them to the fragment's fields and wires the report text to onReportClick. unbind
 * reverses this once and clears every reference the constructor set.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.detail;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class ConversationDetailFragment_ViewBinding implements Unbinder {
  private ConversationDetailFragment target;

  private View textReportActionView;

  @UiThread
  public ConversationDetailFragment_ViewBinding(final ConversationDetailFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups fail at bind time if the id is absent or the view has another type.
    target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_conversation_detail, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
    target.switchChatNotification = Utils.findRequiredViewAsType(source, R.id.switch_chat_notification, "field 'switchChatNotification'", Switch.class);
    view = Utils.findRequiredView(source, R.id.text_report_action, "method 'onReportClick'");
    textReportActionView = view;
    // A debounced listener, so quick repeated taps do not call onReportClick again and again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onReportClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationDetailFragment target = this.target;
    // A second unbind throws, since target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiStateFrameLayout = null;
    target.switchChatNotification = null;

    textReportActionView.setOnClickListener(null);
    textReportActionView = null;
  }
}
