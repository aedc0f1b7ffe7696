/*
 * Connects EventOverviewFragment to its layout in ButterKnife's binding style. The constructor
 * looks up each view by id in the source view, casts it to the field's type, stores it on the
 * fragment, and attaches click listeners to the join button and the location card. unbind reverses
 * all of this and may run only once per binding.
 */
package com.zalviren.carbon.view.home.pages.events.overview;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.google.android.gms.maps.MapView;
import com.drarerex.frame.provider.widget.DescriptionView;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class EventOverviewFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks a binding that was already released.
   */
  private EventOverviewFragment target;

  /**
   * Kept so unbind can remove the listeners after the fragment fields are cleared.
   */
  private View buttonJoinView;
  private View locationNestView;

  @UiThread
  public EventOverviewFragment_ViewBinding(final EventOverviewFragment target, final View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type makes the lookup fail with an exception naming the
    // field, so every bound view must exist in the layout.
    target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_event_overview, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
    target.imageEventHeader = Utils.findRequiredViewAsType(source, R.id.image_event_header, "field 'imageEventHeader'", ImageView.class);
    target.imageEventSmall = Utils.findRequiredViewAsType(source, R.id.image_event_small, "field 'imageEventSmall'", ImageView.class);
    target.textEventTitle = Utils.findRequiredViewAsType(source, R.id.text_event_title, "field 'textEventTitle'", TextView.class);
    target.textEventDate = Utils.findRequiredViewAsType(source, R.id.text_event_date, "field 'textEventDate'", TextView.class);
    target.viewJoinContainer = Utils.findRequiredViewAsType(source, R.id.linear_join_container, "field 'viewJoinContainer'", LinearLayout.class);
    // Looked up as a plain View first, so the same reference can fill the field and carry the
    // click listener.
    view = Utils.findRequiredView(source, R.id.button_join, "field 'buttonJoin' and method 'onButtonJoinClick'");
    target.buttonJoin = Utils.castView(view, R.id.button_join, "field 'buttonJoin'", Button.class);
    buttonJoinView = view;
    // The debouncing listener filters rapid repeated clicks before calling the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View p0) {
        target.onButtonJoinClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_location_container, "field 'viewLocationNest' and method 'onLocationCardClick'");
    target.viewLocationNest = view;
    locationNestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View p0) {
        target.onLocationCardClick();
      }
    });
    target.textEventPlaceName = Utils.findRequiredViewAsType(source, R.id.text_event_place_name, "field 'textEventPlaceName'", TextView.class);
    target.textEventPlaceAddress = Utils.findRequiredViewAsType(source, R.id.text_event_place_address, "field 'textEventPlaceAddress'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description_view, "field 'descriptionView'", DescriptionView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_view, "field 'mapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    final EventOverviewFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // After this the fragment's view fields are null, which is why onLowMemory checks mapView
    // before using it.
    target.multiStateFrameLayout = null;
    target.imageEventHeader = null;
    target.imageEventSmall = null;
    target.textEventTitle = null;
    target.textEventDate = null;
    target.viewJoinContainer = null;
    target.buttonJoin = null;
    target.viewLocationNest = null;
    target.textEventPlaceName = null;
    target.textEventPlaceAddress = null;
    target.descriptionView = null;
    target.mapView = null;

    // Removing the listeners drops their captured reference to the fragment.
    buttonJoinView.setOnClickListener(null);
    buttonJoinView = null;
    locationNestView.setOnClickListener(null);
    locationNestView = null;
  }
}
