package com.drarerex.frame.provider.helper;

import com.google.android.gms.maps.MapView;

/**
 * A screen that shows a map; its lifecycle is passed on to the map by
 * {@link com.drarerex.frame.view.fragment.lifecycle.MapViewFragmentLifecycleCallback}.
 */
public interface MapViewOwner {

    MapView getMapView();
}
