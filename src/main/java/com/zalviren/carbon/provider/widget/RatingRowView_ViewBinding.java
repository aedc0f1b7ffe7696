/*
 * Looks up the rating bar, the relative rate view and the rating count text under source by id and
 * assigns them to RatingRowView's fields; unbind nulls all three.
 */
package com.zalviren.carbon.provider.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingRowView_ViewBinding implements Unbinder {
  private RatingRowView target;

  @UiThread
  public RatingRowView_ViewBinding(RatingRowView target, View source) {
    this.target = target;

    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", MaterialRatingBar.class);
    // Only checks that the view exists, so this field accepts any View type.
    target.relativeRateView = Utils.findRequiredView(source, R.id.relative_rate_view, "field 'relativeRateView'");
    target.textRatingCount = Utils.findRequiredViewAsType(source, R.id.text_rating_count, "field 'textRatingCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RatingRowView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so a second unbind fails at the check above.
    this.target = null;

    target.ratingBar = null;
    target.relativeRateView = null;
    target.textRatingCount = null;
  }
}
