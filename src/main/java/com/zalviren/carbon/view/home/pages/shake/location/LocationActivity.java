/*
 * Hosts the location fragment and exposes the live activity through a static field. On creation it
 * records itself as the instance, builds a new LocationFragment and places it in its frame.
 * getLocationFragment returns null until that has happened.
 */
package com.zalviren.carbon.view.home.pages.shake.location;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.activity.BaseActivityPresenter;
import com.drarerex.frame.view.activity.BaseActivityView;
import com.drarerex.frame.view.activity.SimpleActivity;

public class LocationActivity extends SimpleActivity<BaseActivityView, BaseActivityPresenter<BaseActivityView>> {

    private static LocationActivity instance;

    private LocationFragment locationFragment;

    public static LocationActivity getInstance() {
        return instance;
    }

    public LocationFragment getLocationFragment() {
        return locationFragment;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_location;
    }

    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        instance = this;
        locationFragment = new LocationFragment.Builder().build();
        replaceFragment(R.id.frame_location, locationFragment);
    }

    @Override
    protected void onDestroy() {
        // The static is cleared only if it still points here, so an older activity destroyed after
        // a newer one was created does not erase the newer reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public static class Builder extends BaseActivity.CoreBuilder<Builder, LocationActivity> {

        @Override
        protected Class<LocationActivity> initClass() {
            return LocationActivity.class;
        }
    }
}
