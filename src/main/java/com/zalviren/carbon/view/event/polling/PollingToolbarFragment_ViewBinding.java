/*
 * Assigns the polling fragment's multi-state layout and recycler from the views with ids
 * msfl_polling and recycler_polling, throwing if either is missing or of another type; unbind
 * nulls both.
 */
package com.zalviren.carbon.view.event.polling;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class PollingToolbarFragment_ViewBinding implements Unbinder {
  private PollingToolbarFragment target;

  @UiThread
  public PollingToolbarFragment_ViewBinding(PollingToolbarFragment target, View source) {
    this.target = target;

    target.msflPolling = Utils.findRequiredViewAsType(source, R.id.msfl_polling, "field 'msflPolling'", MultiStateFrameLayout.class);
    target.recyclerPolling = Utils.findRequiredViewAsType(source, R.id.recycler_polling, "field 'recyclerPolling'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollingToolbarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes a repeat unbind throw at the check above.
    this.target = null;

    target.msflPolling = null;
    target.recyclerPolling = null;
  }
}
