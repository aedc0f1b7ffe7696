/*
 * Fills the agenda toolbar fragment's date strip, tab layout, pager, multi-state layout and popup
 * anchor from its root view, and clears them again in unbind.
 */
package com.zalviren.carbon.view.home.pages.events.agenda;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.zalviren.carbon.R;
import com.zalviren.carbon.provider.widget.HorizontalDateView;
import com.drarerex.frame.provider.widget.DynamicViewPager;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class AgendaToolbarFragment_ViewBinding implements Unbinder {
  private AgendaToolbarFragment target;

  @UiThread
  public AgendaToolbarFragment_ViewBinding(AgendaToolbarFragment target, View source) {
    this.target = target;

    // Each id must exist in source with the named type, or the lookup throws an error labelled
    // with the quoted field name.
    target.horizontalDateView = Utils.findRequiredViewAsType(source, R.id.htv_agenda_toolbar, "field 'horizontalDateView'", HorizontalDateView.class);
    target.tabLayoutAgenda = Utils.findRequiredViewAsType(source, R.id.tab_layout_agenda, "field 'tabLayoutAgenda'", TabLayout.class);
    target.viewPagerTabs = Utils.findRequiredViewAsType(source, R.id.vp_tabs, "field 'viewPagerTabs'", DynamicViewPager.class);
    target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.fsl_base, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
    // The popup anchor is looked up as a plain View, so only its presence is checked.
    target.viewPopupAnchor = Utils.findRequiredView(source, R.id.view_popup_anchor, "field 'viewPopupAnchor'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AgendaToolbarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind fail at the check above instead of nulling the
    // fields twice.
    this.target = null;

    target.horizontalDateView = null;
    target.tabLayoutAgenda = null;
    target.viewPagerTabs = null;
    target.multiStateFrameLayout = null;
    target.viewPopupAnchor = null;
  }
}
