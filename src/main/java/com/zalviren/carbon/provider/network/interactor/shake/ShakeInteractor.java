/*
 * Declares shake matching: connect takes the current location and a setter that receives
 * ShakerResultItem results, and disconnect is the separate stop call.
 */
package com.zalviren.carbon.provider.network.interactor.shake;

import android.location.Location;

import com.zalviren.carbon.model.base.ShakerResultItem;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;

public interface ShakeInteractor {

    Completable connect(Location coordinates, OnAsyncSetter<ShakerResultItem> onNextAsyncSetter);

    void disconnect();
}
