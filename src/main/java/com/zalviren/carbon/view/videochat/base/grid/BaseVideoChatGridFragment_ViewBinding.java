/*
 * ButterKnife binding that writes the grid's RecyclerView into the fragment's field and clears it
 * on unbind.
 */
package com.zalviren.carbon.view.videochat.base.grid;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class BaseVideoChatGridFragment_ViewBinding implements Unbinder {
  private BaseVideoChatGridFragment target;

  @UiThread
  public BaseVideoChatGridFragment_ViewBinding(BaseVideoChatGridFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout lacks this id or the view is not a RecyclerView.
    target.recyclerVideoChatGrid = Utils.findRequiredViewAsType(source, R.id.recycler_video_chat_grid, "field 'recyclerVideoChatGrid'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseVideoChatGridFragment target = this.target;
    // A second unbind throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerVideoChatGrid = null;
  }
}
