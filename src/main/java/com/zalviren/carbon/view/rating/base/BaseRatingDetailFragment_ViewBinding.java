/*
 * Connects BaseRatingDetailFragment's view fields and click handlers to a given view hierarchy,
 * and undoes that connection. The constructor looks up each required view by id and casts it. It
 * keeps the submit and back views and attaches debounced click listeners that call onSubmitClick
 * and onBackClick. unbind must run once after use: it nulls the fragment's fields, detaches both
 * listeners and throws IllegalStateException on a second call.
 */
package com.zalviren.carbon.view.rating.base;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class BaseRatingDetailFragment_ViewBinding implements Unbinder {
  private BaseRatingDetailFragment target;

  private View textSubmitView;

  private View textBackView;

  @UiThread
  public BaseRatingDetailFragment_ViewBinding(BaseRatingDetailFragment target, View source) {
    this.target = target;

    // Required lookups fail here if the layout lacks the id or holds another view type; the quoted
    // field names only label that failure.
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'ratingBar'", MaterialRatingBar.class);
    target.linearReview = Utils.findRequiredViewAsType(source, R.id.linear_review, "field 'linearReview'", LinearLayout.class);
    target.editReview = Utils.findRequiredViewAsType(source, R.id.edit_review, "field 'editReview'", EditText.class);
    target.linearRateAnonymously = Utils.findRequiredViewAsType(source, R.id.linear_rate_anonymously, "field 'linearRateAnonymously'", LinearLayout.class);
    target.switchRateAnonymously = Utils.findRequiredViewAsType(source, R.id.switch_rate_anonymously, "field 'switchRateAnonymously'", Switch.class);
    target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_rating_detail, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
    View view;
    // The submit view is both a field and a click target, so it is found once, cast into the field
    // and also kept so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.text_submit, "field 'textSubmit' and method 'onSubmitClick'");
    target.textSubmit = Utils.castView(view, R.id.text_submit, "field 'textSubmit'", TextView.class);
    textSubmitView = view;
    // A debouncing listener drops rapid repeat taps, so a quick double tap does not submit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmitClick();
      }
    });
    // The back view is not stored on the fragment; only its listener is wired, and the reference
    // is kept so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.text_back, "method 'onBackClick'");
    textBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseRatingDetailFragment target = this.target;
    // target doubles as the bound flag; a second call finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ratingBar = null;
    target.linearReview = null;
    target.editReview = null;
    target.linearRateAnonymously = null;
    target.switchRateAnonymously = null;
    target.multiStateFrameLayout = null;
    target.textSubmit = null;

    // The listeners are removed so the views no longer call into the fragment after unbinding.
    textSubmitView.setOnClickListener(null);
    textSubmitView = null;
    textBackView.setOnClickListener(null);
    textBackView = null;
  }
}
