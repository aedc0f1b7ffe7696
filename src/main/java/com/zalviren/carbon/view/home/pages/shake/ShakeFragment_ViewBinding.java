/*
 * Binds the shake fragment's image_shake view so that taps call onImageShakeClick through a
 * debouncing listener, which collapses rapid repeat taps. unbind removes that listener and clears
 * both references, and it throws if it is called a second time.
 */
package com.zalviren.carbon.view.home.pages.shake;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

public class ShakeFragment_ViewBinding implements Unbinder {
  private ShakeFragment target;

  /**
   * Kept only so that unbind can remove the click listener from image_shake.
   */
  private View view7f0b0220;

  @UiThread
  public ShakeFragment_ViewBinding(final ShakeFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.image_shake, "method 'onImageShakeClick'");
    view7f0b0220 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onImageShakeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0b0220.setOnClickListener(null);
    view7f0b0220 = null;
  }
}
