/*
 * Assigns the fragment's chat message input and group chat multi-state layout from views under
 * source. Both are required, so a layout that lacks either id, or holds a view of another type
 * there, throws here. unbind nulls both fields and may run only once.
 */
package com.zalviren.carbon.view.event.groupchat;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.stfalcon.chatkit.view.ChatKitEditText;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class GroupChatToolbarFragment_ViewBinding implements Unbinder {
  private GroupChatToolbarFragment target;

  @UiThread
  public GroupChatToolbarFragment_ViewBinding(GroupChatToolbarFragment target, View source) {
    this.target = target;

    target.messageInput = Utils.findRequiredViewAsType(source, R.id.message_input, "field 'messageInput'", ChatKitEditText.class);
    target.multiStateFrameLayoutGroupChat = Utils.findRequiredViewAsType(source, R.id.msfl_group_chat, "field 'multiStateFrameLayoutGroupChat'", MultiStateFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupChatToolbarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields makes a repeat unbind throw at the check.
    this.target = null;

    target.messageInput = null;
    target.multiStateFrameLayoutGroupChat = null;
  }
}
