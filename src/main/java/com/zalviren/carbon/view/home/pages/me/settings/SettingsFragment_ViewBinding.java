/*
 * Wires a settings fragment to its layout and later undoes that wiring. The constructor looks up
 * six views and stores them in the fragment's fields. It also attaches click listeners to eight
 * views, each of which forwards to one handler method on the fragment. References to those eight
 * clicked views are kept in this object so that unbind can detach their listeners. Construct the
 * binding once with the inflated root view, then call unbind once when the view goes away; a
 * second unbind call throws.
 */
package com.zalviren.carbon.view.home.pages.me.settings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class SettingsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields and handlers are bound; unbind sets it to null, so a null
   * value means the bindings were already cleared.
   */
  private SettingsFragment target;

  /**
   * Each of these eight fields is assigned once in the constructor, to the view that received a
   * click listener. Each is used only so that unbind can remove that listener.
   */
  private View view7f0b02a5;

  private View view7f0b02af;

  private View view7f0b0255;

  private View view7f0b0243;

  private View view7f0b01f8;

  private View view7f0b0245;

  private View view7f0b026f;

  private View view7f0b0278;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // The required lookup throws if the id is missing from source or if the view is not of the
    // given class. The quoted description is only used in that error message.
    target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_settings, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
    target.textVersion = Utils.findRequiredViewAsType(source, R.id.text_version, "field 'textVersion'", TextView.class);
    // A single lookup serves both the field and the click handler. castView then checks the found
    // view against TextView before it is assigned.
    view = Utils.findRequiredView(source, R.id.text_rate_us, "field 'textRateUs' and method 'onRateUsClick'");
    target.textRateUs = Utils.castView(view, R.id.text_rate_us, "field 'textRateUs'", TextView.class);
    view7f0b02a5 = view;
    // The debouncing listener collapses rapid repeat taps, so one quick double tap on "rate us"
    // reaches onRateUsClick once rather than twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRateUsClick();
      }
    });
    target.textLanguageValue = Utils.findRequiredViewAsType(source, R.id.text_language_value, "field 'textLanguageValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_feedback, "field 'textFeedback' and method 'onFeedbackClick'");
    target.textFeedback = Utils.castView(view, R.id.text_feedback, "field 'textFeedback'", TextView.class);
    view7f0b01f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFeedbackClick();
      }
    });
    target.textCopyright = Utils.findRequiredViewAsType(source, R.id.text_copyright, "field 'textCopyright'", TextView.class);
    // From here on, the views are bound only for clicks. The fragment gets no field for them, and
    // only this object keeps a reference.
    view = Utils.findRequiredView(source, R.id.text_legal, "method 'onLegalClick'");
    view7f0b026f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLegalClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_acknowledgements, "method 'onAcknowledgementsClick'");
    view7f0b0243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAcknowledgementsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_log_out, "method 'onLogOutClick'");
    view7f0b0278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLogOutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_delete_account, "method 'onDeleteAccountClick'");
    view7f0b0245 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteAccountClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_powered_by_socio, "method 'onPoweredBySocioClick'");
    view7f0b0255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPoweredBySocioClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.frame_language, "method 'onFrameLanguageClick'");
    view7f0b02af = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFrameLanguageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local first, so that the field can be nulled before the fragment's
    // fields are cleared.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the fragment from holding on to views from a destroyed layout.
    target.multiStateFrameLayout = null;
    target.textVersion = null;
    target.textRateUs = null;
    target.textLanguageValue = null;
    target.textFeedback = null;
    target.textCopyright = null;

    // Each listener captures the fragment. Removing it before dropping the reference keeps the
    // view from calling into the fragment after unbind.
    view7f0b02a5.setOnClickListener(null);
    view7f0b02a5 = null;
    view7f0b01f8.setOnClickListener(null);
    view7f0b01f8 = null;
    view7f0b026f.setOnClickListener(null);
    view7f0b026f = null;
    view7f0b0243.setOnClickListener(null);
    view7f0b0243 = null;
    view7f0b0278.setOnClickListener(null);
    view7f0b0278 = null;
    view7f0b0245.setOnClickListener(null);
    view7f0b0245 = null;
    view7f0b0255.setOnClickListener(null);
    view7f0b0255 = null;
    view7f0b02af.setOnClickListener(null);
    view7f0b02af = null;
  }
}
