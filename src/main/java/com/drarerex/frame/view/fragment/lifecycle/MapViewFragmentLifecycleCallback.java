/*
 * Forwards fragment lifecycle events to the MapView of one owner, so the map receives the
 * lifecycle calls it requires. Once registered on a FragmentManager, this callback hears about
 * every fragment there. mapOf filters them by identity, so only the owner's events pass, and only
 * while getMapView returns non-null. View creation maps to the map's onCreate with the saved
 * bundle, and view destruction maps to onDestroy, so the map's life follows the fragment's view
 * rather than the fragment itself.
 */
package com.drarerex.frame.view.fragment.lifecycle;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drarerex.frame.provider.helper.MapViewOwner;
import com.google.android.gms.maps.MapView;

/**
 * Passes the lifecycle of the owner's fragment on to its map view, as the map view needs.
 */
public class MapViewFragmentLifecycleCallback extends FragmentManager.FragmentLifecycleCallbacks {

    private final MapViewOwner owner;

    public MapViewFragmentLifecycleCallback(MapViewOwner owner) {
        this.owner = owner;
    }

    /**
     * @return the owner's map when the fragment is the owner and its map exists.
     */
    @Nullable
    private MapView mapOf(Fragment fragment) {
        // Compares by identity, so another instance of the same fragment class, for example one
        // created after recreation, gets no forwarding.
        return fragment == owner ? owner.getMapView() : null;
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
        MapView mapView = mapOf(f);
        if (mapView != null) {
            // Receives the bundle that onFragmentSaveInstanceState filled, so the map's saved
            // state comes back here.
            mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
        MapView mapView = mapOf(f);
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        MapView mapView = mapOf(f);
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        MapView mapView = mapOf(f);
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
        MapView mapView = mapOf(f);
        if (mapView != null) {
            mapView.onStop();
        }
    }

    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
        MapView mapView = mapOf(f);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        MapView mapView = mapOf(f);
        if (mapView != null) {
            // Ends the map with the view; a later onFragmentViewCreated starts it again through
            // onCreate.
            mapView.onDestroy();
        }
    }
}
