/*
 * Binds the swipe-refresh layout and the multi-state layout of EventsHomeToolbarFragment from its
 * root view, and releases both in unbind, which may run only once.
 */
package com.zalviren.carbon.view.home.pages.events;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarerex.frame.view.helper.MultiStateFrameLayout;
import com.zalviren.carbon.R;

public class EventsHomeToolbarFragment_ViewBinding implements Unbinder {
  private EventsHomeToolbarFragment target;

  @UiThread
  public EventsHomeToolbarFragment_ViewBinding(EventsHomeToolbarFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw; the quoted field name labels
    // that error.
    target.swipeRefreshEvents = Utils.findRequiredViewAsType(source, R.id.swipeRefreshEvents, "field 'swipeRefreshEvents'", SwipeRefreshLayout.class);
    target.multiStateFrameLayoutEvents = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayoutEvents, "field 'multiStateFrameLayoutEvents'", MultiStateFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventsHomeToolbarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind fails at the check above.
    this.target = null;

    target.swipeRefreshEvents = null;
    target.multiStateFrameLayoutEvents = null;
  }
}
