/*
 * Connects a GlobalSearchToolbarFragment to its inflated layout. The constructor looks up each
 * required view by id, stores it in the fragment's fields, and attaches debounced click listeners
 * that forward taps to the fragment's handler methods. unbind reverses this by clearing those
 * fields and listeners, and it may run only once, because a second call throws. The three
 * click-source views are kept here because the binding needs them to remove the listeners later.
 */
package com.zalviren.carbon.view.home.pages.events.landing.search;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class GlobalSearchToolbarFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so null marks a binding that has already been
   * cleared.
   */
  private GlobalSearchToolbarFragment target;

  /**
   * Kept only so unbind can remove listeners; the back and options views have no matching fragment
   * field.
   */
  private View imageFilterView;
  private View imageBackView;
  private View imageOptionsView;

  @UiThread
  public GlobalSearchToolbarFragment_ViewBinding(final GlobalSearchToolbarFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, and the
    // quoted text names the field in that failure message.
    target.multiStateFrameLayoutGlobal = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_search_global, "field 'multiStateFrameLayoutGlobal'", MultiStateFrameLayout.class);
    target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_search_global_inner, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
    target.recyclerGlobalSearchList = Utils.findRequiredViewAsType(source, R.id.recycler_global_search_list, "field 'recyclerGlobalSearchList'", RecyclerView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    int imageFilterId = R.id.image_filter;
    // The filter image is both a field and a click target, so it is found once, cast separately,
    // and the same view receives the listener.
    View imageFilterClickView = Utils.findRequiredView(source, imageFilterId, "field 'imageFilter' and method 'onImageFilterClick'");
    target.imageFilter = Utils.castView(imageFilterClickView, imageFilterId, "field 'imageFilter'", ImageView.class);
    imageFilterView = imageFilterClickView;
    // DebouncingOnClickListener drops rapid repeated taps, so a quick double tap runs
    // onImageFilterClick only once.
    imageFilterClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageFilterClick();
      }
    });
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    target.frameSearchHistory = Utils.findRequiredViewAsType(source, R.id.frame_search_history, "field 'frameSearchHistory'", FrameLayout.class);
    target.viewPopupAnchor = Utils.findRequiredView(source, R.id.view_popup_anchor, "field 'viewPopupAnchor'");
    target.viewOptionsAnchor = Utils.findRequiredView(source, R.id.view_options_anchor, "field 'viewOptionsAnchor'");
    // Back and options only need click handling, so their views are stored here and never assigned
    // to the fragment.
    imageBackView = Utils.findRequiredView(source, R.id.image_back, "method 'onImageBackClick'");
    imageBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageBackClick();
      }
    });
    imageOptionsView = Utils.findRequiredView(source, R.id.image_options, "method 'onImageOptionsClick'");
    imageOptionsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onImageOptionsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GlobalSearchToolbarFragment target = this.target;
    // Guards against a second unbind, which would otherwise find every field already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind call hits the guard above.
    this.target = null;

    target.multiStateFrameLayoutGlobal = null;
    target.multiStateFrameLayout = null;
    target.recyclerGlobalSearchList = null;
    target.textTitle = null;
    target.imageFilter = null;
    target.searchView = null;
    target.frameSearchHistory = null;
    target.viewPopupAnchor = null;
    target.viewOptionsAnchor = null;

    // Listeners are removed before the view references are dropped, because each anonymous
    // listener captures the fragment and would keep it reachable from its view.
    imageFilterView.setOnClickListener(null);
    imageFilterView = null;
    imageBackView.setOnClickListener(null);
    imageBackView = null;
    imageOptionsView.setOnClickListener(null);
    imageOptionsView = null;
  }
}
