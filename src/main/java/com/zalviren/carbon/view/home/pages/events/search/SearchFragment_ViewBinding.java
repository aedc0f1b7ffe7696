/*
 * Connects the search fragment's fields to its layout: the event-code container, the SearchView,
 * the tab strip with its divider, the multi-state frame and the DynamicViewPager. Views are looked
 * up once in the constructor, from the root passed in, and each must exist with the stated class.
 * unbind reverses this field by field and may run only once per binding, because it clears its own
 * target reference first.
 */
package com.zalviren.carbon.view.home.pages.events.search;

import android.view.View;
import android.widget.SearchView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarerex.frame.provider.widget.DynamicViewPager;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalviren.carbon.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  @UiThread
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.constraintEventCode = Utils.findRequiredViewAsType(source, R.id.constraint_event_code, "field 'constraintEventCode'", ConstraintLayout.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
    target.tabLayoutSearch = Utils.findRequiredViewAsType(source, R.id.tab_layout_search, "field 'tabLayoutSearch'", TabLayout.class);
    // The divider is stored as a plain View, so no cast is checked beyond View itself.
    target.tabDivider = Utils.findRequiredViewAsType(source, R.id.tab_divider, "field 'tabDivider'", View.class);
    target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.multi_state_frame_layout, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
    target.viewPagerSearch = Utils.findRequiredViewAsType(source, R.id.view_pager_search, "field 'viewPagerSearch'", DynamicViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment target = this.target;
    // After the first unbind the target is null, so calling unbind again throws here rather than
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the views go with the destroyed layout while the fragment object
    // itself stays alive.
    target.constraintEventCode = null;
    target.searchView = null;
    target.tabLayoutSearch = null;
    target.tabDivider = null;
    target.multiStateFrameLayout = null;
    target.viewPagerSearch = null;
  }
}
