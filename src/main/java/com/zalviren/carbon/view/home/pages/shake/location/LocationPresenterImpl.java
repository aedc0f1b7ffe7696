/*
 * Presents the results of a location-based shake. connect hands the location to the shake
 * interactor, and the interactor's list callback pushes each result list to the view. The
 * Completable it returns is observed on the main thread by a worker observer tied to the view, and
 * the subscription is registered through addDisposable. Detaching the view disconnects the
 * interactor before the base detach runs.
 */
package com.zalviren.carbon.view.home.pages.shake.location;

import android.location.Location;

import com.zalviren.carbon.model.base.ShakerResultItem;
import com.zalviren.carbon.provider.network.interactor.shake.ShakeInteractor;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class LocationPresenterImpl extends BaseToolbarFragmentPresenterImpl<LocationView> implements LocationPresenter {

    private final ShakeInteractor shakeInteractor;

    public LocationPresenterImpl(ShakeInteractor shakeInteractor) {
        this.shakeInteractor = shakeInteractor;
    }

    @Override
    public void connect(Location location) {
        addDisposable(shakeInteractor.connect(location, new OnAsyncSetter<ShakerResultItem>() {
                    @Override
                    public void onListResult(List<ShakerResultItem> result) {
                        // This code does not fix the callback's thread, so the list goes to the
                        // view through runOnMainThread before it is filled.
                        view.runOnMainThread(() -> view.fillShakerResultList(result));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
    }

    @Override
    public void detachView(boolean isReleased) {
        // The interactor is disconnected while the view is still attached, and only then does the
        // base class detach.
        shakeInteractor.disconnect();
        super.detachView(isReleased);
    }
}
