/*
 * Declares the presenter for the location shake page, adding connect with a device location to the
 * toolbar fragment presenter.
 */
package com.zalviren.carbon.view.home.pages.shake.location;

import android.location.Location;

import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

public interface LocationPresenter extends BaseToolbarFragmentPresenter<LocationView> {

    void connect(Location location);
}
