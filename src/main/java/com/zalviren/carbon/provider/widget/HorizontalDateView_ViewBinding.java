/*
 * Fills HorizontalDateView's recyclerView from the view with id recycler_view under source; unbind
 * sets it back to null and may run only once.
 */
package com.zalviren.carbon.provider.widget;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class HorizontalDateView_ViewBinding implements Unbinder {
  private HorizontalDateView target;

  @UiThread
  public HorizontalDateView_ViewBinding(HorizontalDateView target, View source) {
    this.target = target;

    // Throws if no view has that id or it is not a RecyclerView; the quoted field name goes into
    // the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HorizontalDateView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
