/*
 * Looks up the Q&A fragment's anonymous toggle, list, state layout and message input in the given
 * root view and stores them in the fragment's fields. unbind nulls those fields again and may be
 * called only once.
 */
package com.zalviren.carbon.view.event.qanda;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.stfalcon.chatkit.messages.MessageInput;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class QAListFragment_ViewBinding implements Unbinder {
  private QAListFragment target;

  @UiThread
  public QAListFragment_ViewBinding(QAListFragment target, View source) {
    this.target = target;

    // The required lookups throw when an id is missing from the layout, and the typed ones also
    // throw when the view has another type, so all five ids must exist in the fragment's layout.
    target.viewAnonymousCheck = Utils.findRequiredView(source, R.id.viewAnonymousCheck, "field 'viewAnonymousCheck'");
    target.switchAnonymous = Utils.findRequiredViewAsType(source, R.id.switchAnonymous, "field 'switchAnonymous'", SwitchCompat.class);
    target.recyclerQAList = Utils.findRequiredViewAsType(source, R.id.recyclerQAList, "field 'recyclerQAList'", RecyclerView.class);
    target.msflQAList = Utils.findRequiredViewAsType(source, R.id.msflQAList, "field 'msflQAList'", MultiStateFrameLayout.class);
    target.messageInput = Utils.findRequiredViewAsType(source, R.id.messageInput, "field 'messageInput'", MessageInput.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QAListFragment target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference to the fragment before the fragment's fields are
    // cleared.
    this.target = null;

    target.viewAnonymousCheck = null;
    target.switchAnonymous = null;
    target.recyclerQAList = null;
    target.msflQAList = null;
    target.messageInput = null;
  }
}
